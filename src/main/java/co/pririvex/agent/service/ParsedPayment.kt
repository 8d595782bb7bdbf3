package co.pririvex.agent.service

data class ParsedPayment(
    val source: String,
    val amount: Double,
    val senderName: String?,
    val referenceCode: String?,
    val rawText: String,
)
