// Stand-in for the host SDK's resource helper.
package almero.connector.libs.scala

object functions {
  /** `resource.use(f)` runs `f` and closes the resource, whether `f` returns or throws. */
  implicit final class ResourceUser[R <: AutoCloseable](val resource: R) extends AnyVal {
    def use[A](f: R => A): A = _root_.scala.util.Using.resource(resource)(f)
  }
}
