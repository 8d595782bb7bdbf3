package co.pririvex.agent.service

import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Test

class NotificationParserTest {

    @Test
    fun parsesNequiPush() {
        val text = "JUAN PEREZ te envió $ 50.000"
        assertEquals(
            ParsedPayment("nequi", 50000.0, "JUAN PEREZ", null, text),
            NotificationParser.parse("com.nequi.MobileApp", null, text),
        )
    }

    @Test
    fun parsesNequiSmsFromShortCodeWithReference() {
        val payment = NotificationParser.parse("com.android.messaging", "85454", "Recibiste $ 20.000 de MARIA LOPEZ Ref: M12345")
        assertEquals(ParsedPayment("nequi", 20000.0, "MARIA LOPEZ", "M12345", "85454 Recibiste $ 20.000 de MARIA LOPEZ Ref: M12345"), payment)
    }

    @Test
    fun parsesDaviplataWithApprovalCode() {
        val text = "Has recibido $25.000 de PEDRO GOMEZ Aprobación: 112233"
        assertEquals(
            ParsedPayment("daviplata", 25000.0, "PEDRO GOMEZ", "112233", text),
            NotificationParser.parse("com.davivienda.daviplataapp", null, text),
        )
    }

    @Test
    fun ignoresKeywordsEmptyTextAndOtherApps() {
        assertNull(NotificationParser.parse("com.nequi.MobileApp", "Nequi", "Tu clave dinámica es 123456"))
        assertNull(NotificationParser.parse("com.nequi.MobileApp", null, null))
        assertNull(NotificationParser.parse("com.whatsapp", "Ana", "Hola, nos vemos a las 5"))
    }

    @Test
    fun cleansAmounts() {
        assertEquals(50000.0, NotificationParser.cleanAmount("$ 50.000"))
        assertEquals(1234.56, NotificationParser.cleanAmount("1.234,56"))
        assertEquals(50000.0, NotificationParser.cleanAmount("50,000.00"))
        assertEquals(55000.0, NotificationParser.cleanAmount("55,000,"))
        assertEquals(50000.0, NotificationParser.cleanAmount("50000."))
        assertEquals(12.5, NotificationParser.cleanAmount("12.5"))
        assertNull(NotificationParser.cleanAmount("abc"))
    }
}
