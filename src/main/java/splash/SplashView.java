package splash;

/**
 * The view AppSession drives at start-up; SplashScreen is the one that implements it.
 */
public interface SplashView {
}
