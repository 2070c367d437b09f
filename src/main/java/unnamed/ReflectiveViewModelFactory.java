/*
 * Every creation route ends in ModelInstantiator.newInstance for the requested class. Extras are
 * accepted but never read.
 */
package unnamed;

public class ReflectiveViewModelFactory implements ModelFactory {
  public static ReflectiveViewModelFactory instance;

  public ReflectiveViewModelFactory() {
  }

  @Override
  public Model createWithExtras(Class modelClass, ExtrasBundle extras) {
    return this.createForClass(modelClass);
  }

  @Override
  public Model createForClass(Class modelClass) {
    return ModelInstantiator.newInstance(modelClass);
  }

  @Override
  public final Model createForKey(ClassKey key, ExtrasBundle extras) {
    // Converts the key to a Java class first, then follows the extras path.
    return this.createWithExtras(PermissionHelper.toJavaClass(key), extras);
  }
}
