// Stand-in for Forge's mod loading: finds the mod's classes by their annotations (read with ASM, so that no class is
// loaded before it is needed, and a mixin class never), constructs the @Mod class, registers each
// @Mod.EventBusSubscriber class on its bus, loads each registered config from <game dir>/config and posts
// ModConfigEvent.Loading on the mod's bus; reload() reads the files again and posts ModConfigEvent.Reloading.
package net.minecraftforge.fml;

import java.lang.invoke.MethodHandles;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;
import java.util.stream.Stream;

import net.minecraft.world.item.enchantment.Enchantments;
import net.minecraftforge.common.MinecraftForge;
import net.minecraftforge.eventbus.EventBus;
import net.minecraftforge.fml.config.ModConfig;
import net.minecraftforge.fml.event.config.ModConfigEvent;

import org.objectweb.asm.ClassReader;
import org.objectweb.asm.Type;
import org.objectweb.asm.tree.AnnotationNode;
import org.objectweb.asm.tree.ClassNode;

public class ModLoader {

    private static final String MOD = "Lnet/minecraftforge/fml/common/Mod;";
    private static final String SUBSCRIBER = "Lnet/minecraftforge/fml/common/Mod$EventBusSubscriber;";

    private final Path gameDir;
    private final EventBus modBus = new EventBus();

    public ModLoader(Path gameDir) {
        this.gameDir = gameDir;
    }

    public void load() throws Exception {
        MethodHandles.lookup().ensureInitialized(Enchantments.class); // the game's bootstrap fills its registries
        Path root = Path.of(getClass().getClassLoader().getResource("META-INF/mods.toml").toURI()).getParent().getParent();
        List<ClassNode> classes;
        try (Stream<Path> files = Files.walk(root)) {
            classes = files.filter(f -> f.toString().endsWith(".class")).map(ModLoader::read).toList();
        }
        for (ClassNode node : classes) {
            AnnotationNode mod = annotation(node, MOD);
            if (mod == null) continue;
            ModLoadingContext.get().modId = (String) value(mod, "value");
            Class.forName(Type.getObjectType(node.name).getClassName()).getConstructor().newInstance();
        }
        for (ClassNode node : classes) {
            AnnotationNode subscriber = annotation(node, SUBSCRIBER);
            if (subscriber == null) continue;
            // The subscriber's modid is never read, so each annotated class is registered whatever
            // mod it names, where Forge registers only those matching the mod being loaded.
            boolean modBusSubscriber = value(subscriber, "bus") instanceof String[] bus && bus[1].equals("MOD");
            (modBusSubscriber ? modBus : MinecraftForge.EVENT_BUS).register(Class.forName(Type.getObjectType(node.name).getClassName()));
        }
        loadConfigs();
        // A single Loading event goes out for all configs and holds none of them, while Forge
        // posts one per config, carrying that config.
        modBus.post(new ModConfigEvent.Loading());
    }

    public void reload() throws Exception {
        loadConfigs();
        modBus.post(new ModConfigEvent.Reloading());
    }

    private void loadConfigs() throws Exception {
        for (ModConfig config : ModLoadingContext.get().configs) {
            // Every type is read from config/, while Forge reads SERVER configs from the world's
            // serverconfig folder.
            config.spec().load(gameDir.resolve("config").resolve(config.fileName()));
        }
    }

    private static ClassNode read(Path file) {
        try {
            ClassNode node = new ClassNode();
            new ClassReader(Files.readAllBytes(file)).accept(node, ClassReader.SKIP_CODE);
            return node;
        } catch (Exception e) {
            throw new IllegalStateException("Cannot read " + file, e);
        }
    }

    private static AnnotationNode annotation(ClassNode node, String descriptor) {
        return node.visibleAnnotations == null ? null : node.visibleAnnotations.stream().filter(a -> a.desc.equals(descriptor)).findFirst().orElse(null);
    }

    private static Object value(AnnotationNode annotation, String name) {
        List<Object> values = annotation.values == null ? List.of() : annotation.values;
        for (int i = 0; i < values.size(); i += 2) {
            if (values.get(i).equals(name)) return values.get(i + 1);
        }
        return null;
    }
}
