package hk.teldato.samico.model;

import java.lang.reflect.Constructor;

public class ClassExtensionUtil {

    /** A new instance of c made by the public constructor that takes args (null: none). */
    public static <T> T instantiate(Class<T> c, Object[] args) throws Exception {
        if (args == null) {
            args = new Object[0];
        }
        // Constructors are tried in the order getConstructors gives; the first of the right arity
        // that accepts the arguments wins.
        for (Constructor<?> constructor : c.getConstructors()) {
            if (constructor.getParameterTypes().length == args.length) {
                try {
                    // Only an argument-type mismatch moves on to the next constructor; any other
                    // failure from the constructor propagates.
                    return c.cast(constructor.newInstance(args));
                } catch (IllegalArgumentException e) {
                    // the arguments fit another constructor of the same length
                }
            }
        }
        throw new NoSuchMethodException(c.getName() + " has no constructor for " + args.length + " arguments");
    }
}
