/*
 * Lists each block set's falling forms as cubes, written as flat x, y, z triples. formsFor joins
 * the lists so that every larger set holds all the forms of the smaller ones.
 */
package com.rm.blokhead.game

import com.rm.blokhead.data.BlockSet

/** The falling forms of each block set. Every form's coordinates start at 0. */
object FormCatalog {
    // Each form is written as x, y, z triples.
    private fun form(vararg c: Int) = c.toList().chunked(3) { (x, y, z) -> Cube(x, y, z) }

    /**
     * All one-layer forms, with z = 0, from a single cube up to four cubes.
     */
    private val flat = listOf(
        form(0, 0, 0),
        form(0, 0, 0, 1, 0, 0),
        form(0, 0, 0, 1, 0, 0, 2, 0, 0),
        form(0, 0, 0, 1, 0, 0, 0, 1, 0),
        form(0, 0, 0, 1, 0, 0, 2, 0, 0, 3, 0, 0), // I
        form(0, 0, 0, 1, 0, 0, 0, 1, 0, 1, 1, 0), // O
        form(0, 0, 0, 1, 0, 0, 2, 0, 0, 0, 1, 0), // L
        form(0, 0, 0, 1, 0, 0, 2, 0, 0, 1, 1, 0), // T
        form(0, 0, 0, 1, 0, 0, 1, 1, 0, 2, 1, 0), // S
    )

    // The three non-planar tetracubes: two mirror-image screws and the tripod.
    private val solid = listOf(
        form(0, 0, 0, 1, 0, 0, 1, 1, 0, 1, 1, 1),
        form(0, 0, 1, 1, 0, 1, 1, 1, 1, 1, 1, 0),
        form(0, 0, 0, 1, 0, 0, 0, 1, 0, 0, 0, 1),
    )

    private val large = listOf(
        form(0, 0, 0, 1, 0, 0, 0, 1, 0, 1, 1, 0, 0, 2, 0), // P
        form(1, 0, 0, 0, 1, 0, 1, 1, 0, 2, 1, 0, 1, 2, 0), // plus
        form(0, 0, 0, 2, 0, 0, 0, 1, 0, 1, 1, 0, 2, 1, 0), // U
        form(0, 0, 0, 1, 0, 0, 0, 1, 0, 1, 1, 0, 0, 0, 1), // square with a cube on top
        form(0, 0, 0, 1, 0, 0, 0, 1, 0, 0, 0, 1, 0, 0, 2), // corner with a column
    )

    /**
     * Flat gives 9 forms, Basic 12 (9 + 3) and Extended 17 (12 + 5).
     */
    fun formsFor(blockSet: BlockSet): List<List<Cube>> = when (blockSet) {
        BlockSet.Flat -> flat
        BlockSet.Basic -> flat + solid
        BlockSet.Extended -> flat + solid + large
    }
}
