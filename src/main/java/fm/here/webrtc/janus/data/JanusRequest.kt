package fm.here.webrtc.janus.data

import kotlin.random.Random

/**
 * Decimal text of a random signed Long, so an id may begin with '-', e.g. "-42".
 */
fun generateTransactionId(): TransactionId = TransactionId(Random.nextLong().toString())
