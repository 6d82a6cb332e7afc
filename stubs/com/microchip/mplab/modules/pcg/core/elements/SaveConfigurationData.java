// Stand-in for the code-configurator host's API (the real host can't be had): own code, only what the mode calls.
package com.microchip.mplab.modules.pcg.core.elements;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.io.Writer;
import java.util.List;
import java.util.Map;
import java.util.Properties;

/**
 * A mode's configuration as the host saves it: per initializer its name, comment, each setting's
 * option and each additional setting; then the mode's other settings.
 */
public class SaveConfigurationData {
    private final Properties properties = new Properties();

    public SaveConfigurationData(List<Initializer> initializers) {
        properties.setProperty("initializers", Integer.toString(initializers.size()));
        for (int i = 0; i < initializers.size(); i++) {
            Initializer initializer = initializers.get(i);
            String prefix = "init." + i + ".";
            properties.setProperty(prefix + "name", initializer.getName());
            properties.setProperty(prefix + "comment", initializer.getComment());
            for (String setting : initializer.getSettings()) {
                properties.setProperty(prefix + "setting." + setting, initializer.getOption(setting));
            }
            for (Map.Entry<String, String> entry : initializer.getAdditionalSettings().entrySet()) {
                properties.setProperty(prefix + "additional." + entry.getKey(), entry.getValue());
            }
        }
    }

    public void addSetting(String key, String value) {
        properties.setProperty("other." + key, value);
    }

    public void write(File file) throws IOException {
        try (Writer writer = new FileWriter(file)) {
            properties.store(writer, "comparator mode configuration");
        }
    }
}
