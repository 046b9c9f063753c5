package unnamed;

public final class IsRunningProperty extends zxa {
    public static final dya INSTANCE = new IsRunningProperty();

    @Override
    public Object get(Object obj) {
        // Boxes the flag; an argument that is not a Worker makes the cast throw.
        return Boolean.valueOf(((Worker) obj).isRunning());
    }

    @Override
    public String d() {
        return "isRunning";
    }

    @Override
    public Zxa e() {
        return Cxa.public_(Worker.class);
    }

    @Override
    public String g() {
        return "isRunning()Z";
    }
}
