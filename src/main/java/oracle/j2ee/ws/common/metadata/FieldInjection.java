package oracle.j2ee.ws.common.metadata;

import java.lang.reflect.Field;

/**
 * Injection into a field, made accessible when it is not public.
 */
public class FieldInjection implements Injection {

  private final Field field;

  public FieldInjection(Field field) {
    this.field = field;
  }

  public Class<?> getType() {
    return field.getType();
  }
}
