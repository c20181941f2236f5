package nl.quarara.util.generator;

import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.file.Files;
import java.nio.file.Path;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class SourceWriterTest {

    private void generate(Path root, SourceWriter writer, String name) throws Exception {
        writer.createOutputFile(root.toString(), "nl.example", name, "java");
        writer.writeLine("public class Order {");
        // Written as "//  your fields" with two spaces, which the assertions below match.
        writer.insertUserEditPoint(1, "your fields");
        writer.writeLine("}");
        writer.closeOutputFile(true);
    }

    @Test
    void writingAgainKeepsTheUserCodeAndLeavesABackup(@TempDir Path root) throws Exception {
        generate(root, new SourceWriter(), "Order");
        Path source = root.resolve("nl/example/Order.java");
        String generated = Files.readString(source);
        assertTrue(generated.contains("//  your fields"));
        // The replaced marker plays code the user typed in.
        Files.writeString(source, generated.replace("//  your fields", "private int userField;"));

        SourceWriter writer = new SourceWriter();
        // A new writer reads the existing file, so the user code survives regeneration.
        generate(root, writer, "Order");
        String regenerated = Files.readString(source);
        assertTrue(regenerated.contains("private int userField;"));
        assertFalse(regenerated.contains("your fields"));
        // The file before regeneration stays beside it as .bak.
        assertTrue(Files.readString(root.resolve("nl/example/Order.bak")).contains("private int userField;"));

        // the same writer makes a new file without the user code of the one before
        generate(root, writer, "Customer");
        assertTrue(Files.readString(root.resolve("nl/example/Customer.java")).contains("//  your fields"));
    }
}
