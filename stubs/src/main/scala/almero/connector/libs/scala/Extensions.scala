// Stand-in for the host SDK's Scala helpers on Option, Try, Future and Seq.
package almero.connector.libs.scala

import _root_.scala.concurrent.{ExecutionContext, Future}
import _root_.scala.util.{Failure, Success, Try}

object Extensions {

  implicit final class OptionExtension[A](val option: Option[A]) extends AnyVal {
    def toTry(error: => Throwable): Try[A] = option.map(Success(_)).getOrElse(Failure(error))
    def toTry(message: String): Try[A]     = toTry(new NoSuchElementException(message))
  }

  implicit final class TryExtension[A](val value: Try[A]) extends AnyVal {
    def toFuture: Future[A]                             = Future.fromTry(value)
    def mapFailure(f: Throwable => Throwable): Try[A]   = value.recoverWith { case e => Failure(f(e)) }
    def onFailure(f: Throwable => Unit): Try[A]         = { value.failed.foreach(f); value }
    def onSuccess(f: A => Unit): Try[A]                 = { value.foreach(f); value }
  }

  implicit final class FutureExtension[A](val value: Future[A]) extends AnyVal {
    def mapFailure(f: Throwable => Throwable)(implicit ec: ExecutionContext): Future[A] =
      value.transform(identity, f)
  }

  /** The first failure, or all values in order. */
  implicit final class SeqTryExtension[A](val values: Seq[Try[A]]) extends AnyVal {
    def sequence: Try[Seq[A]] =
      values.foldLeft(Try(Vector.empty[A]))((acc, value) => acc.flatMap(done => value.map(done :+ _)))
  }

  implicit final class OptionTryExtension[A](val value: Option[Try[A]]) extends AnyVal {
    def sequence: Try[Option[A]] = value.map(_.map(Some(_))).getOrElse(Success(None))
  }

  implicit final class SeqFutureExtension[A](val values: Seq[Future[A]]) extends AnyVal {
    def sequence(implicit ec: ExecutionContext): Future[Seq[A]] = Future.sequence(values)
  }
}
