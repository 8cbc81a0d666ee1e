package io.github.alvano.tetraimmersion.client.projection;

/**
 * Pure sneak-height model for block projections.
 *
 * <p>The camera's height above the interpolated body position is compared with the
 * standing eye height, and the resulting drop is clamped to the standing-to-crouching
 * range.
 */
public final class SneakCameraSync {
  /**
   * Drops below 0.005 blocks count as none, so tiny camera jitter cannot keep tracking alive after
   * standing up.
   */
  private static final double DEAD_BAND = 0.005;

  private SneakCameraSync() {}

  /**
   * Evaluates one camera-update sample for the player.
   *
   * @param previouslyTracking whether a sneak was already being followed
   * @param posePhase current pose phase of the player
   * @param cameraY camera height for this update
   * @param previousBodyY interpolation start for the player's body position
   * @param bodyY interpolation end for the player's body position
   * @param partialTicks interpolation fraction, clamped to [0, 1]
   * @param standingEyeHeight eye height without crouching
   * @param crouchingEyeHeight eye height while crouching
   * @return a sample whose downward offset is clamped to the standing-to-crouching range
   */
  public static Sample update(
      boolean previouslyTracking,
      PosePhase posePhase,
      double cameraY,
      double previousBodyY,
      double bodyY,
      double partialTicks,
      double standingEyeHeight,
      double crouchingEyeHeight) {
    // Any non-finite input, a non-standing non-crouching pose, or a standing height not above
    // crouching height returns the idle sample.
    if (posePhase == PosePhase.OTHER
        || !Double.isFinite(cameraY)
        || !Double.isFinite(previousBodyY)
        || !Double.isFinite(bodyY)
        || !Double.isFinite(partialTicks)
        || !Double.isFinite(standingEyeHeight)
        || !Double.isFinite(crouchingEyeHeight)
        || standingEyeHeight <= crouchingEyeHeight) {
      return Sample.IDLE;
    }
    double alpha = clamp(partialTicks, 0.0, 1.0);
    double interpolatedBodyY = previousBodyY + (bodyY - previousBodyY) * alpha;
    double eyeElevation = cameraY - interpolatedBodyY;
    double maximumDrop = Math.max(0.0, standingEyeHeight - crouchingEyeHeight);
    // Example: standing 1.6, crouching 1.3, body at 64, camera at 65.45. The elevation is 1.45, so
    // the drop is 0.15 within the range 0 to 0.3.
    double drop = clamp(standingEyeHeight - eyeElevation, 0.0, maximumDrop);
    if (drop < DEAD_BAND) {
      drop = 0.0;
    }
    // Crouching always tracks, even at zero drop. Once standing, tracking continues only while the
    // camera is still lowered, so the panel follows it back up.
    boolean tracking = posePhase == PosePhase.CROUCHING || (previouslyTracking && drop > 0.0);
    return tracking ? new Sample(true, drop) : Sample.IDLE;
  }

  /**
   * Moves only the centre down; orientation and size stay. Non-finite or non-positive drops return
   * the same pose.
   */
  public static WorldPanelPose lower(WorldPanelPose pose, double drop) {
    if (!Double.isFinite(drop) || drop <= 0.0) {
      return pose;
    }
    return new WorldPanelPose(
        pose.center().m_82520_(0.0, -drop, 0.0),
        pose.right(),
        pose.up(),
        pose.normal(),
        pose.width(),
        pose.height());
  }

  private static double clamp(double value, double minimum, double maximum) {
    return Math.max(minimum, Math.min(maximum, value));
  }

  public enum PosePhase {
    STANDING,
    CROUCHING,
    OTHER
  }

  public record Sample(boolean tracking, double downwardOffset) {
    private static final Sample IDLE = new Sample(false, 0.0);
  }
}
