package nl.quarara.util.generator;

import static org.junit.jupiter.api.Assertions.assertEquals;

import org.junit.jupiter.api.Test;

class NamingHelperTest {

    @Test
    void namesFromWordsSeparatedBySpaces() {
        NamingHelper names = new NamingHelper("order line");
        assertEquals("OrderLine", names.getAsClassName());
        // The identifier is the class name with a lower-case first letter.
        assertEquals("orderLine", names.getIdentifierName());
        assertEquals("getOrderLine", names.getGetMethodName());
        assertEquals("setOrderLine", names.getSetMethodName());
    }

    @Test
    void ownSeparatorAndInvalidCharacters() {
        // With "_" as separator, the underscore splits words and is dropped.
        assertEquals("OrderLine", new NamingHelper("order_line", "_").getAsClassName());
        // the space is no separator here and no identifier part
        assertEquals("Order_line", new NamingHelper("order line", "_").getAsClassName());
        // a first character that cannot start an identifier becomes _
        assertEquals("_stLine", new NamingHelper("1st line").getIdentifierName());
    }
}
