package com.renleto;

import java.util.List;

/**
 * Google Distance Matrix answer, read by Gson in RenleToService.
 */
public class DistanceMatrixModal {

    private String status;
    private List<RowsBean> rows;

    public String getStatus() {
        return status;
    }

    public List<RowsBean> getRows() {
        return rows;
    }

    public boolean isSuccess() {
        return "OK".equalsIgnoreCase(status);
    }

    /**
     * Duration and distance of the first row's element at the given position, in that order, or null
     * when that element is missing or has no route.
     */
    public Object[] getDataFromPosition(int position) {
        // Rows follow origins and elements follow destinations, so only the first origin is read
        // and position picks the destination.
        if (rows == null || rows.isEmpty() || rows.get(0) == null) {
            return null;
        }
        List<RowsBean.ElementsBean> elements = rows.get(0).elements;
        if (elements == null || position < 0 || position >= elements.size()) {
            return null;
        }
        RowsBean.ElementsBean element = elements.get(position);
        // Each element has its own status, separate from the response status.
        if (element == null || !"OK".equalsIgnoreCase(element.status) || element.duration == null || element.distance == null) {
            return null;
        }
        // Index 0 is a DurationBean and index 1 a DistanceBean.
        return new Object[]{element.duration, element.distance};
    }

    public static class RowsBean {

        private List<ElementsBean> elements;

        public static class ElementsBean {

            private String status;
            private DurationBean duration;
            private DistanceBean distance;

            public static class DurationBean {

                /**
                 * Seconds, as the Distance Matrix API reports it.
                 */
                private long value;

                public long getValue() {
                    return value;
                }
            }

            public static class DistanceBean {

                /**
                 * Metres, as the Distance Matrix API reports it.
                 */
                private long value;

                public long getValue() {
                    return value;
                }
            }
        }
    }
}
