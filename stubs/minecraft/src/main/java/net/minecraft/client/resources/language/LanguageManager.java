// Stand-in for Minecraft's net.minecraft.client.resources.language.LanguageManager: the chosen language code.
package net.minecraft.client.resources.language;

public class LanguageManager {
    private String selected = "en_us";

    public String getSelected() {
        return selected;
    }

    public void setSelected(String code) {
        this.selected = code;
    }
}
