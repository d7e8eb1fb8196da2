package c.p

import f.a.y

/**
 * Adds no members of its own; subclasses supply whatever y leaves abstract.
 */
abstract class h_2 : y
