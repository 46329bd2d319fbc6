package android.support.v4.app;

/**
 * Stand-in for the support library's Fragment under its full name. It is a g, so it goes wherever
 * a g is taken; its subclasses override onCreateView.
 */
public class Fragment extends g {
}
