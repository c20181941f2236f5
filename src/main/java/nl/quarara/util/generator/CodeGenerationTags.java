package nl.quarara.util.generator;

/**
 * The markers that SourceWriter writes before an identifier around the user's code:
 * the user's code stands after GEN_END and before GEN_BEGIN.
 */
public class CodeGenerationTags {
    public static final String GEN_BEGIN = "//GEN-BEGIN:";
    public static final String GEN_END = "//GEN-END:";
}
