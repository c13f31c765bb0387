// Stand-in for CreativeCore's CopyArrayCollection: a list that may be changed while it is walked.
package team.creative.creativecore.common.util.type.list;

import java.util.concurrent.CopyOnWriteArrayList;

public class CopyArrayCollection<T> extends CopyOnWriteArrayList<T> {
}
