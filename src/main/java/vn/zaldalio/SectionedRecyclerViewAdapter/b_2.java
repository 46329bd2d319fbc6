package vn.zaldalio.SectionedRecyclerViewAdapter;

/**
 * A section's layouts: item, header, footer, failed and loading (0 for none).
 */
public final class b_2 {
    final int itemLayout;
    final int headerLayout;
    final int footerLayout;
    final int failedLayout;
    final int loadingLayout;

    private b_2(Builder builder) {
        itemLayout = builder.item;
        headerLayout = builder.header;
        footerLayout = builder.footer;
        failedLayout = builder.failed;
        loadingLayout = builder.loading;
    }

    public static Builder a() {
        return new Builder();
    }

    public static final class Builder {
        private int item, header, footer, failed, loading;

        public Builder a(int itemLayout) {
            item = itemLayout;
            return this;
        }

        public Builder b(int headerLayout) {
            header = headerLayout;
            return this;
        }

        public Builder c(int footerLayout) {
            footer = footerLayout;
            return this;
        }

        public Builder d(int loadingLayout) {
            loading = loadingLayout;
            return this;
        }

        public Builder e(int failedLayout) {
            failed = failedLayout;
            return this;
        }

        public b_2 a() {
            return new b_2(this);
        }
    }
}
