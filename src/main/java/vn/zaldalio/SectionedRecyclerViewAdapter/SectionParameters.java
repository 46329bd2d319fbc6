/*
 * Built only through Builder; each build() copies the builder's current ids into final fields, so
 * later builder changes leave parameters already built unchanged. A layout left unset stays 0, and
 * SectionedRecyclerViewAdapter reads a 0 header or footer as no such row.
 */
package vn.zaldalio.SectionedRecyclerViewAdapter;

/**
 * A section's layouts: item, header, footer, failed and loading (0 for none).
 */
public final class SectionParameters {
    final int itemLayout;
    final int headerLayout;
    final int footerLayout;
    final int failedLayout;
    final int loadingLayout;

    private SectionParameters(Builder builder) {
        itemLayout = builder.item;
        headerLayout = builder.header;
        footerLayout = builder.footer;
        failedLayout = builder.failed;
        loadingLayout = builder.loading;
    }

    public static Builder builder() {
        return new Builder();
    }

    public static final class Builder {
        /**
         * All stay 0 until their setter runs; the setters chain by returning the same builder.
         */
        private int item, header, footer, failed, loading;

        public Builder itemResourceId(int itemLayout) {
            item = itemLayout;
            return this;
        }

        public Builder headerResourceId(int headerLayout) {
            header = headerLayout;
            return this;
        }

        public Builder footerResourceId(int footerLayout) {
            footer = footerLayout;
            return this;
        }

        public Builder loadingResourceId(int loadingLayout) {
            loading = loadingLayout;
            return this;
        }

        public Builder failedResourceId(int failedLayout) {
            failed = failedLayout;
            return this;
        }

        public SectionParameters build() {
            return new SectionParameters(this);
        }
    }
}
