/*
 * Paging contract: move steps in a Direction of PREVIOUS, NEXT or SKIP, and reset is a separate
 * call.
 */
package eu.ralnerel.ultimatechesttrackerforclash.utils;

public interface Pager {

    enum Direction {
        PREVIOUS, NEXT, SKIP
    }

    public void move(Direction pageDirection);

    public void reset();
}
