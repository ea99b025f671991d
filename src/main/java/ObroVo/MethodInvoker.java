package ObroVo;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

/**
 * Calls methods of an object by reflection: bind looks a method up by name and parameter types
 * into a numbered slot, invoke calls the method of a slot.
 */
class MethodInvoker {
  private final Object target;
  private final Method[] methods;

  public MethodInvoker(Object target, int slots) {
    this.target = target;
    this.methods = new Method[slots];
  }

  public void bind(int slot, String name, Class[] parameterTypes) throws NoSuchMethodException {
    Method method;
    try {
      method = target.getClass().getMethod(name, parameterTypes);
    } catch (NoSuchMethodException ex) {
      method = findDeclared(target.getClass(), name, parameterTypes);
    }
    method.setAccessible(true);
    methods[slot] = method;
  }

  private static Method findDeclared(Class type, String name, Class[] parameterTypes) throws NoSuchMethodException {
    for (Class c = type; c != null; c = c.getSuperclass()) {
      try {
        return c.getDeclaredMethod(name, parameterTypes);
      } catch (NoSuchMethodException ex) {
        // look in the superclass
      }
    }
    throw new NoSuchMethodException(type.getName() + "." + name);
  }

  /** Calls the method of the slot; an exception that it throws is thrown on as it is. */
  public Object invoke(int slot, Object... args) throws Exception {
    Method method = methods[slot];
    if (method == null) {
      throw new NoSuchMethodException("No method is bound to slot " + slot + ".");
    }
    try {
      return method.invoke(target, args);
    } catch (InvocationTargetException ex) {
      Throwable cause = ex.getCause();
      if (cause instanceof Exception) {
        throw (Exception) cause;
      }
      throw ex;
    }
  }
}
