package io.github.alvano.tetraimmersion.client.projection;

/**
 * A closeable scope that runs its close action once when it exits.
 *
 * <p>{@link #noop()} returns a shared scope without any action.
 */
public final class ProjectionWidgetScope implements AutoCloseable {
  /**
   * The shared instance has no action, so closing it any number of times does nothing.
   */
  private static final ProjectionWidgetScope NOOP = new ProjectionWidgetScope(null);

  private Runnable closeAction;

  private ProjectionWidgetScope(Runnable closeAction) {
    this.closeAction = closeAction;
  }

  public static ProjectionWidgetScope open(Runnable closeAction) {
    if (closeAction == null) {
      throw new IllegalArgumentException("Close action cannot be null");
    }
    return new ProjectionWidgetScope(closeAction);
  }

  public static ProjectionWidgetScope noop() {
    return NOOP;
  }

  /** Runs the close action at most once. */
  @Override
  public void close() {
    // The action is cleared before it runs, so a repeated or re-entrant close, or one after the
    // action threw, never runs it again.
    Runnable action = closeAction;
    closeAction = null;
    if (action != null) {
      action.run();
    }
  }
}
