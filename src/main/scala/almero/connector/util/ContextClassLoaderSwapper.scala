package almero.connector.util

/** Alter the execution context so all executed code will have the specified class loader as the thread context class loader.
  */
object ContextClassLoaderSwapper {

  /** Execute the block of code with the given class loader as the context classloader.
    *
    * @param classLoader the desired context classloader.
    * @param block the block of code that will be executed with the desired class loader as the context classloader.
    * @tparam T the type of the value returned from the block of code.
    * @return the value returned from the execution of the block of code.
    */
  def withClassLoader[T](classLoader: ClassLoader)(block: => T): T = {
    // Captured before the swap so that the finally block can put it back.
    val originalClassLoader = Thread.currentThread().getContextClassLoader
    Thread.currentThread().setContextClassLoader(classLoader)
    try
      block
    finally
      // This runs in finally so the thread gets its original loader back even if the block throws.
      Thread.currentThread().setContextClassLoader(originalClassLoader)
  }
}
