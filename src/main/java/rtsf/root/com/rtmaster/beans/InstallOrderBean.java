/*
 * Holds the setup-order reply as data, carrying an order id and an InsuranceBean. Because it is
 * Serializable it travels as an intent extra, and the two insurance fragments read the id from it
 * as setup_id.
 */
package rtsf.root.com.rtmaster.beans;

import java.io.Serializable;

/**
 * The /mobile/setup/view reply parsed with fastjson; only the order id and its extended-warranty
 * info are kept.
 */
public class InstallOrderBean implements Serializable {

    private DataBean data;

    public DataBean getData() {
        return data;
    }

    public void setData(DataBean data) {
        this.data = data;
    }

    public static class DataBean implements Serializable {
        private String id;
        private InsuranceBean insuran_info;

        public String getId() {
            return id;
        }

        public void setId(String id) {
            this.id = id;
        }

        public InsuranceBean getInsuran_info() {
            return insuran_info;
        }

        public void setInsuran_info(InsuranceBean insuran_info) {
            this.insuran_info = insuran_info;
        }
    }
}
