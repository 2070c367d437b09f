package unnamed;

import java.util.ArrayList;

/** A list that is filled in place and then handed on by {@link ListFactory#build}. */
public final class GrowableList extends ArrayList {
}
