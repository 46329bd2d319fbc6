package android.support.v4.app;

import java.util.ArrayList;
import java.util.List;

/**
 * Stand-in for the support library's FragmentTransaction under its shortened name: a(...) queues
 * an add, c() commits the queue at once.
 */
public class r {
    private final l manager;
    private final List<Integer> containers = new ArrayList<>();
    private final List<g> added = new ArrayList<>();

    r(l manager) {
        this.manager = manager;
    }

    public r a(int containerId, g fragment) {
        containers.add(containerId);
        added.add(fragment);
        return this;
    }

    public r a(int containerId, g fragment, String tag) {
        return a(containerId, fragment);
    }

    public void c() {
        for (int i = 0; i < added.size(); i++) {
            manager.add(containers.get(i), added.get(i));
        }
        added.clear();
        containers.clear();
    }
}
