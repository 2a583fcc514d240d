package com.bratavia.berbixverify.util

/**
 * Exactly one branch runs, because the sealed hierarchy makes the when exhaustive.
 */
inline fun <E, V, T> Either<E, V>.fold(
    ifError: (E) -> T,
    ifValue: (V) -> T
): T {
    return when (this) {
        is Either.Error -> ifError(error)
        is Either.Value -> ifValue(value)
    }
}
