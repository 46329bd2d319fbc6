package android.support.v4.app;

import java.util.ArrayList;
import java.util.List;

/**
 * Stand-in for the support library's FragmentTransaction: add(...) queues an add, commit() commits
 * the queue at once.
 */
public class FragmentTransaction {
    private final FragmentManager manager;
    private final List<Integer> containers = new ArrayList<>();
    private final List<Fragment> added = new ArrayList<>();

    FragmentTransaction(FragmentManager manager) {
        this.manager = manager;
    }

    public FragmentTransaction add(int containerId, Fragment fragment) {
        containers.add(containerId);
        added.add(fragment);
        return this;
    }

    public FragmentTransaction add(int containerId, Fragment fragment, String tag) {
        // The tag is dropped in this stub, unlike the support library, which keeps it for lookup
        // by tag.
        return add(containerId, fragment);
    }

    /**
     * The adds run at once in this stub, while the support library schedules a commit to run
     * later.
     */
    public void commit() {
        for (int i = 0; i < added.size(); i++) {
            manager.add(containers.get(i), added.get(i));
        }
        added.clear();
        containers.clear();
    }
}
