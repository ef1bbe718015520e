package com.rm.blokhead;

public final class R {
  private R() {}

  public static final class mipmap {
    private mipmap() {}
    public static int ic_launcher = 0x7f080000;
    public static int ic_launcher_round = 0x7f080001;
  }

  public static final class drawable {
    private drawable() {}
    public static int ic_launcher_background = 0x7f040006;
    public static int ic_launcher_foreground = 0x7f040007;
  }

  public static final class string {
    private string() {}
    public static int app_name = 0x7f0a0003;
  }

  public static final class style {
    private style() {}
    public static int Theme_BlokHead = 0x7f0b0009;
  }

  public static final class xml {
    private xml() {}
    public static int backup_rules = 0x7f0d0000;
    public static int data_extraction_rules = 0x7f0d0001;
  }

  public static final class raw {
    private raw() {}
    public static int sfx_clear = 0x7f090000;
    public static int sfx_gameover = 0x7f090001;
    public static int sfx_lock = 0x7f090002;
    public static int sfx_menu = 0x7f090003;
    public static int sfx_move = 0x7f090004;
    public static int sfx_rotate = 0x7f090005;
  }
}
