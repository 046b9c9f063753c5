/*
 * Supplies message metadata for any class extending GeneratedMessageLite, through one shared
 * instance. isSupported tests assignability. messageInfoFor repeats that test, then asks the
 * class's default instance to build its MessageInfo.
 */
package unnamed;

public class GeneratedMessageInfoFactory implements MessageInfoFactory {

    public static final GeneratedMessageInfoFactory INSTANCE = new GeneratedMessageInfoFactory();

    public static GeneratedMessageInfoFactory getInstance() {
        return INSTANCE;
    }

    @Override
    public boolean isSupported(Class<?> clazz) {
        return GeneratedMessageLite.class.isAssignableFrom(clazz);
    }

    @Override
    public MessageInfo messageInfoFor(Class<?> clazz) {
        // Unsupported classes fail fast with IllegalArgumentException instead of the wrapped
        // RuntimeException below.
        if (!GeneratedMessageLite.class.isAssignableFrom(clazz)) {
            throw new IllegalArgumentException("Unsupported message type: "
                    + clazz.getName());
        }

        try {
            GeneratedMessageLite defaultInstance =
                    GeneratedMessageLite.getDefaultInstance(clazz.asSubclass(GeneratedMessageLite.class));
            return (MessageInfo) defaultInstance
                    .buildMessageInfo();
        } catch (Exception e) {
            // Any failure getting the default instance or building its info is rethrown with the
            // class name, keeping the original cause.
            throw new RuntimeException("Unable to get message info for "
                    + clazz.getName(), e);
        }
    }
}
