// Stand-in for Forge's ForgeConfigSpec: the values a mod defines, read from its TOML file with night-config.
// As Forge does: keys missing from the file are written with their defaults and comments, a value of the wrong type
// or out of its range falls back to its default, and list entries that fail their element check are dropped
// (the default when none is left).
package net.minecraftforge.common;

import com.electronwill.nightconfig.core.file.CommentedFileConfig;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;
import java.util.function.Function;
import java.util.function.Predicate;
import java.util.function.Supplier;

public class ForgeConfigSpec {

    private final List<ConfigValue<?>> values;

    private ForgeConfigSpec(List<ConfigValue<?>> values) {
        this.values = values;
    }

    public void load(Path file) throws IOException {
        Files.createDirectories(file.getParent());
        // The builder sets no autoreload, so edits to the file are seen only when load runs again,
        // whereas Forge watches its config files and reloads them on change.
        try (CommentedFileConfig config = CommentedFileConfig.builder(file).sync().preserveInsertionOrder().build()) {
            config.load();
            boolean missing = false;
            for (ConfigValue<?> value : values) {
                Object raw = config.get(value.path);
                value.value = value.correct.apply(raw);
                // Only missing keys are written back, and nothing is logged; a value that fails
                // its check is replaced in memory alone, while Forge warns that the file is
                // incorrect, corrects the bad entries in it and saves it.
                if (raw == null) {
                    config.set(value.path, value.defaultValue);
                    config.setComment(value.path, value.comment);
                    missing = true;
                }
            }
            if (missing) config.save();
        }
    }

    public static class Builder {

        private final List<ConfigValue<?>> values = new ArrayList<>();
        private String[] comment = {};

        public Builder comment(String... comment) {
            this.comment = comment;
            return this;
        }

        public <T> ConfigValue<T> define(String path, T defaultValue) {
            return add(new ConfigValue<>(), List.of(path.split("\\.")), defaultValue, orDefault(defaultValue, defaultValue.getClass()::isInstance));
        }

        public BooleanValue define(String path, boolean defaultValue) {
            return add(new BooleanValue(), List.of(path.split("\\.")), defaultValue, orDefault(defaultValue, Boolean.class::isInstance));
        }

        public IntValue defineInRange(String path, int defaultValue, int min, int max) {
            return add(new IntValue(), List.of(path.split("\\.")), defaultValue, orDefault(defaultValue, o -> o instanceof Integer i && i >= min && i <= max));
        }

        public DoubleValue defineInRange(String path, double defaultValue, double min, double max) {
            return add(new DoubleValue(), List.of(path.split("\\.")), defaultValue, orDefault(defaultValue, o -> o instanceof Double d && d >= min && d <= max));
        }

        public <T> ConfigValue<List<? extends T>> defineListAllowEmpty(List<String> path, List<? extends T> defaultValue, Predicate<Object> elementValidator) {
            return add(new ConfigValue<>(), path, defaultValue, raw -> {
                if (!(raw instanceof List<?> list)) return defaultValue;
                List<?> kept = list.stream().filter(elementValidator).toList();
                return kept.isEmpty() && !list.isEmpty() ? defaultValue : kept;
            });
        }

        public ForgeConfigSpec build() {
            return new ForgeConfigSpec(values);
        }

        private static Function<Object, Object> orDefault(Object defaultValue, Predicate<Object> valid) {
            return raw -> valid.test(raw) ? raw : defaultValue;
        }

        private <V extends ConfigValue<?>> V add(V value, List<String> path, Object defaultValue, Function<Object, Object> correct) {
            value.path = path;
            value.defaultValue = defaultValue;
            value.value = defaultValue;
            value.comment = String.join("\n", comment);
            value.correct = correct;
            comment = new String[0];
            values.add(value);
            return value;
        }
    }

    public static class ConfigValue<T> implements Supplier<T> {

        List<String> path;
        Object defaultValue;
        String comment;
        Function<Object, Object> correct;
        Object value;

        @SuppressWarnings("unchecked")
        @Override
        public T get() {
            return (T) value;
        }
    }

    public static class BooleanValue extends ConfigValue<Boolean> {
    }

    public static class IntValue extends ConfigValue<Integer> {
    }

    public static class DoubleValue extends ConfigValue<Double> {
    }
}
