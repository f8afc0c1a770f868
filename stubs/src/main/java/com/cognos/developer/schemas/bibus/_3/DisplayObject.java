// Stand-in for IBM's Cognos SDK (not served anywhere), written from this library's calls: see README.md.
package com.cognos.developer.schemas.bibus._3;

/**
 * The value field has no setter here, so it stays null; the SDK bean also has setValue.
 */
public class DisplayObject implements java.io.Serializable {
    private String name;
    private String value;
    private PromptOption[] promptOptions;

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getValue() {
        return value;
    }

    public PromptOption[] getPromptOptions() {
        return promptOptions;
    }

    public void setPromptOptions(PromptOption[] promptOptions) {
        this.promptOptions = promptOptions;
    }
}
