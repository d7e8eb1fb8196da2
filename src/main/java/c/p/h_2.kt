package c.p

import kotlinx.coroutines.CoroutineScope

/**
 * Adds no members of its own; subclasses supply whatever CoroutineScope leaves abstract.
 */
abstract class h_2 : CoroutineScope
