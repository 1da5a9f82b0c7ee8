/*
 * A plain class with no interfaces and one empty public method.
 */
package testcobol;

public class NotCobol {
    public void RUN() {
    }
}
