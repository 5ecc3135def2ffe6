/*
 * A java.beans PersistenceDelegate that rebuilds an object through a "new" expression, whose
 * arguments are read from the fields or getters named in the constructor list. When an existing
 * instance has to be adjusted, initialize defers to the superclass delegates. Then, for the
 * concrete class only, it writes one setter statement for each readable, writable, non-transient
 * property whose value differs from the encoder's counterpart. mutatesTo uses the class's own
 * equals when constructor arguments are involved. The static helpers map primitive types to their
 * wrapper classes.
 */
package net.mimenix.ironmailer.framework.beans;

import java.beans.BeanInfo;
import java.beans.Encoder;
import java.beans.Expression;
import java.beans.IntrospectionException;
import java.beans.Introspector;
import java.beans.PersistenceDelegate;
import java.beans.PropertyDescriptor;
import java.beans.Statement;
import java.lang.reflect.Array;
import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.lang.reflect.Modifier;

import net.mimenix.ironmailer.framework.FrameworkException;

import org.apache.log4j.Logger;

/** PersistenceDelegate for non-graphic JavaBeans.
 */
public class NonGraphicPersistenceDelegate extends PersistenceDelegate {

    private static final Logger log = Logger.getLogger(NonGraphicPersistenceDelegate.class);
    /**
     * Property names in constructor-argument order; an empty array means the no-argument
     * constructor.
     */
    private String[] constructor;
    /**
     * The answer is cached per delegate after the first instance checked, so it holds for
     * whichever class was seen first.
     */
    private Boolean definesEquals;

    /**
     * Constructs a PersistenceDelegate for a class whose
     * zero argument constructor is the null constructor.
     */
    public NonGraphicPersistenceDelegate() {
        // With no names, instantiate emits "new" with no arguments, and mutatesTo always falls
        // back to the default rule.
        this(new String[]{});
    }

    /**
     * Creates a PersistenceDelegate which will instantiate instances of a class
     * with the constructor taking the values of the named properties, in order.
     * Each value is read from the field of that name or, failing that, from its getter.
     *
     * @param constructor A String array of the attributes of the class
     */
    public NonGraphicPersistenceDelegate(String[] constructor) {
        this.constructor = constructor;
    }

    private static boolean definesEquals(Class type) {
        try {
            // getDeclaredMethod sees only methods declared on this exact class, so an equals
            // inherited from a superclass gives false.
            type.getDeclaredMethod("equals", new Class[]{Object.class});
            return true;
        } catch (NoSuchMethodException e) {
            return false;
        }
    }

    private boolean definesEquals(Object instance) {
        if (this.definesEquals != null) {
            // Comparing with == works because the field only ever holds the Boolean.TRUE or
            // Boolean.FALSE constants.
            return this.definesEquals == Boolean.TRUE;
        }
        Boolean result = definesEquals(instance.getClass());
        this.definesEquals = result ? Boolean.TRUE : Boolean.FALSE;
        return result.booleanValue();
    }

    protected boolean mutatesTo(Object oldInstance, Object newInstance) {
        // The default rule accepts any non-null instance of the same class. Only when there are
        // constructor arguments and the class declares equals must the old and new instances be
        // equal.
        if (this.constructor.length == 0 || !definesEquals(oldInstance)) {
            return super.mutatesTo(oldInstance, newInstance);
        }
        return oldInstance.equals(newInstance);
    }

    private static String capitalize(String name) {
        // "name" becomes "Name" for the getter lookup; an empty name throws
        // StringIndexOutOfBoundsException.
        return name.substring(0, 1).toUpperCase() + name.substring(1);
    }

    protected Expression instantiate(Object oldInstance, Encoder out) {
        int nArgs = this.constructor.length;
        Class type = oldInstance.getClass();
        Object[] constructor = new Object[nArgs];
        for (int i = 0; i < nArgs; i++) {
            String name = this.constructor[i];
            Field f = null;
            try {
                // Only fields declared on the runtime class itself are found. A missing field
                // leaves f null, and the value is then read through the getter instead.
                f = type.getDeclaredField(name);
                f.setAccessible(true);
            } catch (NoSuchFieldException e) {
            }
            try {
                // A static or missing field falls back to the public getter, which may be
                // inherited. If reading fails, the exception goes to the listener and the slot
                // stays null.
                constructor[i] = (f == null || Modifier.isStatic(f.getModifiers()))
                        ? type.getMethod("get" + capitalize(name)).invoke(oldInstance)
                        : f.get(oldInstance);
            } catch (Exception e) {
                out.getExceptionListener().exceptionThrown(e);
            }
        }
        // The expression targets the class with the method name "new", which the encoder treats as
        // a constructor call with these arguments.
        return new Expression(oldInstance, oldInstance.getClass(), "new", constructor);
    }

    private boolean isTransient(Class type, PropertyDescriptor pd) {
        if (log.isDebugEnabled()) {
            log.debug("isTransient() called on type " + type.getName());
        }
        // The walk ends once the superclass chain is exhausted, which gives false.
        if (type == null) {
            return false;
        }

        // The "transient" attribute is read only at the class that declares the getter, found by
        // walking up from type.
        Class pdType = pd.getReadMethod().getDeclaringClass();
        if (pdType == type) {
            return Boolean.TRUE.equals(pd.getValue("transient"));
        }

        Class superType = type.getSuperclass();
        return isTransient(superType, pd);
    }

    private static boolean equals(Object o1, Object o2) {
        // Null-safe equality: two nulls are equal, and null never equals a non-null value.
        return (o1 == null) ? (o2 == null) : o1.equals(o2);
    }

    private void doProperty(Class type, PropertyDescriptor pd, Object oldInstance, Object newInstance, Encoder out) throws Exception {
        if (log.isDebugEnabled()) {
            log.debug("doProperty() called on type " + type.getName() + " with pd name = " + pd.getName());
        }
        try {
            Method getter = pd.getReadMethod();
            Method setter = pd.getWriteMethod();

            if (log.isDebugEnabled()) {
                log.debug("doProperty() getter is " + ((getter != null) ? getter.getName() : null) + ", setter is " + ((setter != null) ? setter.getName() : null));
            }
            // Properties without both accessors, or marked transient, are skipped entirely.
            if ((getter != null) && (setter != null) && !isTransient(type, pd)) {
                if (log.isDebugEnabled()) {
                    log.debug("doProperty() getting expressions");
                }
                Expression oldGetExp = new Expression(oldInstance, getter.getName(), new Object[]{});
                Expression newGetExp = new Expression(newInstance, getter.getName(), new Object[]{});
                // Both getters are invoked here, on the original and on the encoder's new
                // instance.
                Object oldValue = oldGetExp.getValue();
                Object newValue = newGetExp.getValue();
                if (log.isDebugEnabled()) {
                    log.debug("doProperty() calling first writeExpression with " + oldGetExp);
                }
                // Writing the getter expression registers oldValue with the encoder, so out.get
                // can return its counterpart. If that counterpart already equals the new
                // instance's value, no setter is written.
                out.writeExpression(oldGetExp);
                if (log.isDebugEnabled()) {
                    log.debug("doProperty() after first writeExpression with " + oldGetExp);
                }
                if (!equals(newValue, out.get(oldValue))) {
                    Object[] enumerationValues = (Object[]) pd.getValue("enumerationValues");
                    // The array is read as triples, and the first entry of each triple is used as
                    // the name of a public static field on type. When that field holds oldValue,
                    // the encoder's record is replaced by a read of that field, and a lookup that
                    // fails is silently skipped.
                    if (enumerationValues instanceof Object[] && Array.getLength(enumerationValues) % 3 == 0) {
                        Object[] ev = enumerationValues;
                        for (int i = 0; i < ev.length; i += 3) {
                            try {
                                Field e = type.getField((String) ev[i]);
                                if (e.get(null).equals(oldValue)) {
                                    out.remove(oldValue);
                                    out.writeExpression(new Expression(oldValue, e, "get", new Object[]{null}));
                                }
                            } catch (Exception e) {
                            }
                        }
                    }
                    // The setter statement is replayed on the decoded object with the old
                    // instance's value.
                    invokeStatement(oldInstance, setter.getName(), new Object[]{oldValue}, out);
                }
            }
        } catch (java.lang.UnsatisfiedLinkError ex) {
            log.error("doProperty() catching error on type " + type.getClass(), ex);
            // Only UnsatisfiedLinkError is wrapped here; other exceptions propagate to initBean,
            // which reports them.
            throw new FrameworkException("doProperty() got error on type " + type.getClass() + ", error is " + ex.toString(), ex);
        }
        if (log.isDebugEnabled()) {
            log.debug("doProperty() done");
        }
    }

    static void invokeStatement(Object instance, String methodName, Object[] args, Encoder out) {
        if (log.isDebugEnabled()) {
            log.debug("invokeStatement() called with methodName=" + methodName);
        }
        // The encoder records the statement against the instance and writes it as a method call on
        // decoding.
        out.writeStatement(new Statement(instance, methodName, args));
    }

    private void initBean(Class type, Object oldInstance, Object newInstance, Encoder out) {
        if (log.isDebugEnabled()) {
            log.debug("initBean() called");
        }
        BeanInfo info = null;
        try {
            info = Introspector.getBeanInfo(type);
        } catch (IntrospectionException ex) {
            // An introspection failure is only reported, and execution then continues to the
            // descriptor lookup.
            out.getExceptionListener().exceptionThrown(ex);
        }
        if (log.isDebugEnabled()) {
            log.debug("initBean() got bean info");
        }

        PropertyDescriptor[] propertyDescriptors = info.getPropertyDescriptors();
        if (log.isDebugEnabled()) {
            log.debug("initBean() got propertyDescriptors");
        }
        for (int i = 0; i < propertyDescriptors.length; i++) {
            try {
                if (log.isDebugEnabled()) {
                    log.debug("initBean() calling doProperty for i=" + i + ", propertyName=" + propertyDescriptors[i].getName());
                }
                // Each property is handled on its own, so a failure is reported and the loop moves
                // to the next one.
                doProperty(type, propertyDescriptors[i], oldInstance, newInstance, out);
            } catch (Exception ex) {
                out.getExceptionListener().exceptionThrown(ex);
            }
        }
    }

    protected void initialize(Class type, Object oldInstance, Object newInstance, Encoder out) {
        // The default initialize runs the superclass's delegate first. The property pass below
        // runs only when type is the concrete class, so the properties are walked once, not once
        // per ancestor.
        super.initialize(type, oldInstance, newInstance, out);
        Class sup = oldInstance.getClass();
        if (sup == type) {
            initBean(type, oldInstance, newInstance, out);
        }
    }

    static Class typeToClass(Class type) {
        // For example int.class maps through "int" to Integer.class, while non-primitive types
        // come back unchanged.
        return type.isPrimitive() ? typeNameToClass(type.getName()) : type;
    }

    static Class typeNameToClass(String typeName) {
        // Interning lets == match the interned string literals below; an unrecognised name returns
        // null.
        String s = typeName.intern();
        if (s == "boolean") {
            return Boolean.class;
        }
        if (s == "byte") {
            return Byte.class;
        }
        if (s == "char") {
            return Character.class;
        }
        if (s == "short") {
            return Short.class;
        }
        if (s == "int") {
            return Integer.class;
        }
        if (s == "long") {
            return Long.class;
        }
        if (s == "float") {
            return Float.class;
        }
        if (s == "double") {
            return Double.class;
        }
        if (s == "void") {
            return Void.class;
        }
        return null;
    }

    static Field typeToField(Class type) {
        try {
            // For example int.class resolves to Integer's declared TYPE field, and a class without
            // such a field gives null.
            return typeToClass(type).getDeclaredField("TYPE");
        } catch (NoSuchFieldException e) {
            return null;
        }
    }
}
