package nl.quarara.util.generator;

import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.file.Files;
import java.nio.file.Path;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class SourceWriterTest {

    private void generate(Path root) throws Exception {
        SourceWriter writer = new SourceWriter();
        writer.createOutputFile(root.toString(), "nl.example", "Order", "java");
        writer.writeLine("public class Order {");
        writer.insertUserEditPoint(1, "your fields");
        writer.writeLine("}");
        writer.closeOutputFile(true);
    }

    @Test
    void writingAgainKeepsTheUserCodeAndLeavesABackup(@TempDir Path root) throws Exception {
        generate(root);
        Path source = root.resolve("nl/example/Order.java");
        String generated = Files.readString(source);
        assertTrue(generated.contains("//  your fields"));
        Files.writeString(source, generated.replace("//  your fields", "private int userField;"));

        generate(root);
        String regenerated = Files.readString(source);
        assertTrue(regenerated.contains("private int userField;"));
        assertFalse(regenerated.contains("your fields"));
        assertTrue(Files.readString(root.resolve("nl/example/Order.bak")).contains("private int userField;"));
    }
}
