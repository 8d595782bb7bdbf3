package co.pririvex.agent.service

import java.util.regex.Pattern

object NotificationParser {

    private val IGNORE_KEYWORDS = listOf(
        "dinámica",
        "dinamica",
        "código de seguridad",
        "codigo de seguridad",
        "ingreso exitoso",
        "iniciaste sesión",
        "iniciaste sesion",
        "clave",
        "préstamo",
        "prestamo",
        "salvavidas",
        "promoción",
        "recuerda pagar",
    )

    // 1. Nequi: "te envió/recibiste $ monto de NOMBRE"
    private val NEQUI_PATTERN_1 = Pattern.compile(
        "(?i)(?:te envi[o\u00f3]|recibiste)\\s+\\${'$'}?\\s*([\\d\\.,]+)\\s+de\\s+([A-Za-z\u00c1\u00c9\u00cd\u00d3\u00da\u00e1\u00e9\u00ed\u00f3\u00fa\u00f1\u00d1\\s]+?)(?:\\.|\\s+Tu|\\s+Ref|\$)"
    )

    // Variante Nequi Push: "NOMBRE APELLIDO te envió $ 50.000"
    private val NEQUI_PATTERN_2 = Pattern.compile(
        "(?i)([A-Za-z\u00c1\u00c9\u00cd\u00d3\u00da\u00e1\u00e9\u00ed\u00f3\u00fa\u00f1\u00d1\\s]+?)\\s+te envi[o\u00f3]\\s+\\${'$'}?\\s*([\\d\\.,]+)"
    )

    // Variante Nequi con prefijo opcional "envio":
    // 1. "NOMBRE APELLIDO te envio $ 5.000"
    // 2. "envio NOMBRE APELLIDO te envio $ 5.000"
    private val NEQUI_PATTERN_3 = Pattern.compile(
        "(?i)(?:env[i\u00ed]o\\s+)?([A-Za-z\u00c1\u00c9\u00cd\u00d3\u00da\u00e1\u00e9\u00ed\u00f3\u00fa\u00f1\u00d1\\s]+?)\\s+te envi[o\u00f3]\\s+\\${'$'}?\\s*([\\d\\.,]+)"
    )

    // 2. Nequi SMS regex, con referencia opcional
    private val NEQUI_SMS_PATTERN = Pattern.compile(
        "(?i)recibiste\\s+\\${'$'}?\\s*([\\d\\.,]+)\\s+de\\s+([A-Za-z\u00c1\u00c9\u00cd\u00d3\u00da\u00e1\u00e9\u00ed\u00f3\u00fa\u00f1\u00d1\\s]+?)(?:\\sel|\\scon|\\.|\\sRef:?\\s*([A-Za-z0-9]+))"
    )

    // 3. Daviplata regex
    // Example: "¡Has recibido una transferencia de $25.000 de NOMBRE APELLIDO a tu cuenta. Aprobación: 112233"
    private val DAVIPLATA_PATTERN = Pattern.compile(
        "(?i)recibido\\s+(?:una\\s+transferencia\\s+de\\s+)?\\${'$'}?\\s*([\\d\\.,]+)\\s+de\\s+([A-Za-z\u00c1\u00c9\u00cd\u00d3\u00da\u00e1\u00e9\u00ed\u00f3\u00fa\u00f1\u00d1\\s]+?)(?:\\sa\\stu|\\.|\\sAprobaci[o\u00f3]n:?\\s*(\\w+))"
    )

    fun parse(packageName: String, title: String?, body: String?): ParsedPayment? {
        val fullText = "${title ?: ""} ${body ?: ""}".trim()
        if (fullText.isEmpty()) return null

        val lowerText = fullText.lowercase()
        val lowerPackage = packageName.lowercase()

        // 1. Filtro de exclusión (Blacklist)
        val hasNoisyKeyword = IGNORE_KEYWORDS.any { lowerText.contains(it) }
        if (hasNoisyKeyword) {
            return null // Descartar POPs, alertas de préstamos, dinámicas, etc.
        }

        // 2. Identificar App de Banca
        val isNequi = lowerPackage.contains("nequi") || lowerText.contains("nequi")
        val isDaviplata = lowerPackage.contains("daviplata") || lowerText.contains("daviplata") || lowerPackage.contains("davivienda")
        val isSms = lowerPackage.contains("messaging") || lowerPackage.contains("mms") || lowerPackage.contains("sms")

        if (isNequi) {
            return parseNequi(fullText)
        }

        if (isDaviplata) {
            return parseDaviplata(fullText)
        }

        if (isSms) {
            // Si es SMS, procesar solo Nequi
            if (lowerText.contains("nequi")) {
                return parseNequiSms(fullText)
            }
            // Remitente con código corto 85454
            if (title?.contains("85454") == true) {
                return parseNequiSms(fullText)
            }
        }

        if (lowerText.contains("te envió") || lowerText.contains("te envio") || lowerText.contains("recibiste")) {
            return parseNequi(fullText)
        }

        return null
    }

    private fun cleanSenderName(raw: String?): String? {
        if (raw == null) return null
        var cleaned = raw.replace(Regex("(?i)^env[i\u00ed]o\\s+"), "")
        cleaned = cleaned.replace(Regex("(?i)^te enviaron plata\\s*!?\\s*"), "")
        return cleaned.trim()
    }

    private fun parseNequi(text: String): ParsedPayment? {
        // Probar Patrón 1
        var matcher = NEQUI_PATTERN_1.matcher(text)
        if (matcher.find()) {
            val amountStr = matcher.group(1) ?: return null
            val senderName = cleanSenderName(matcher.group(2))
            val amount = cleanAmount(amountStr) ?: return null
            return ParsedPayment("nequi", amount, senderName, null, text)
        }

        // Probar Patrón 2 (Push Notification de Recepción)
        matcher = NEQUI_PATTERN_2.matcher(text)
        if (matcher.find()) {
            val senderName = cleanSenderName(matcher.group(1))
            val amountStr = matcher.group(2) ?: return null
            val amount = cleanAmount(amountStr) ?: return null
            return ParsedPayment("nequi", amount, senderName, null, text)
        }

        // Probar Patrón 3 (prefijo opcional "envio")
        matcher = NEQUI_PATTERN_3.matcher(text)
        if (matcher.find()) {
            val senderName = cleanSenderName(matcher.group(1))
            val amountStr = matcher.group(2) ?: return null
            val amount = cleanAmount(amountStr) ?: return null
            return ParsedPayment("nequi", amount, senderName, null, text)
        }

        return null
    }

    private fun parseNequiSms(text: String): ParsedPayment? {
        val matcher = NEQUI_SMS_PATTERN.matcher(text)
        if (matcher.find()) {
            val amountStr = matcher.group(1) ?: return null
            val senderName = cleanSenderName(matcher.group(2))
            val reference = if (matcher.groupCount() >= 3) matcher.group(3) else null
            val amount = cleanAmount(amountStr) ?: return null
            return ParsedPayment("nequi", amount, senderName, reference, text)
        }
        return null
    }

    private fun parseDaviplata(text: String): ParsedPayment? {
        val matcher = DAVIPLATA_PATTERN.matcher(text)
        if (matcher.find()) {
            val amountStr = matcher.group(1) ?: return null
            val senderName = cleanSenderName(matcher.group(2))
            val reference = if (matcher.groupCount() >= 3) matcher.group(3) else null
            val amount = cleanAmount(amountStr) ?: return null
            return ParsedPayment("daviplata", amount, senderName, reference, text)
        }
        return null
    }

    fun cleanAmount(raw: String): Double? {
        return try {
            var clean = raw.replace("$", "").replace(" ", "").trim()

            // Quitar puntos finales o comas (ej. "55,000," o "50000.")
            clean = clean.trimEnd(',', '.', ';', ':', '!', '?')

            if (clean.contains(".") && clean.contains(",")) {
                // El último separador es el decimal: "1.234,56" o "50,000.00"
                clean = if (clean.lastIndexOf(',') > clean.lastIndexOf('.')) clean.replace(".", "").replace(",", ".") else clean.replace(",", "")
            } else if (clean.contains(".")) {
                val parts = clean.split(".")
                if (parts.size > 1 && parts.last().length == 3) {
                    clean = clean.replace(".", "")
                }
            } else if (clean.contains(",")) {
                val parts = clean.split(",")
                if (parts.size > 1 && parts.last().length == 3) {
                    clean = clean.replace(",", "")
                }
            }
            clean.toDoubleOrNull()
        } catch (e: Exception) {
            null
        }
    }
}
