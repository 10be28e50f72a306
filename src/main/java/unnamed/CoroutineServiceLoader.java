/*
 * Returns fixed one-element iterators of coroutine services: a main dispatcher factory and an
 * exception handler. Any throwable raised while constructing either object is rethrown as
 * ServiceConfigurationError, keeping it as the cause.
 */
package unnamed;

import java.util.Arrays;
import java.util.Iterator;
import java.util.ServiceConfigurationError;

import kotlinx.coroutines.CoroutineExceptionHandler;
import kotlinx.coroutines.android.AndroidExceptionPreHandler;
import kotlinx.coroutines.internal.MainDispatcherFactory;

/**
 * Supplies the coroutine service implementations directly instead of looking them up with ServiceLoader.
 */
public final class CoroutineServiceLoader {

  public static Iterator loadMainDispatcherFactories() {
    try {
      // The iterator is backed by a fixed-size Arrays.asList list, so calling remove on it throws
      // UnsupportedOperationException.
      return Arrays.asList(new MainDispatcherFactory[]{new kotlinx.coroutines.android.AndroidDispatcherFactory()})
          .iterator();
    } catch (Throwable e) {
      throw new ServiceConfigurationError(e.getMessage(), e);
    }
  }

  public static Iterator loadCoroutineExceptionHandlers() {
    try {
      return Arrays.asList(new CoroutineExceptionHandler[]{new AndroidExceptionPreHandler()}).iterator();
    } catch (Throwable e) {
      throw new ServiceConfigurationError(e.getMessage(), e);
    }
  }
}
