/*
 * Extension helpers that run a block only when a character sequence has content; the two-lambda
 * forms call the second block otherwise.
 */
@file:JvmName("HeadersRepositoryKt")

package br.com.mibevel.servicev2

fun <T : CharSequence> T.ifNotEmpty(positive: (T) -> Unit) {
    if (this.isNotEmpty()) {
        positive(this)
    }
}

fun <T : CharSequence> T.ifNotEmpty(positive: (T) -> Unit, negative: (T) -> Unit) {
    if (this.isNotEmpty()) {
        positive(this)
    } else {
        negative(this)
    }
}

fun <T : CharSequence> T?.ifNotNullOrEmpty(positive: (T) -> Unit) {
    if (this != null && this.isNotEmpty()) {
        positive(this)
    }
}

/**
 * A null receiver goes to the negative branch like an empty one, so that block gets a nullable
 * value.
 */
fun <T : CharSequence> T?.ifNotNullOrEmpty(positive: (T) -> Unit, negative: (T?) -> Unit) {
    if (this != null && this.isNotEmpty()) {
        positive(this)
    } else {
        negative(this)
    }
}
