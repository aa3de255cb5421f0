/*
 * Carries a setup order's warranty status and, in InfoBean, the text and order id of its warranty
 * purchase. InsuranceOrderFragment shows detail and sends insurance_order_id to the server to
 * fetch the payment QR code.
 */
package rtsf.root.com.rtmaster.beans;

import java.io.Serializable;

/**
 * Extended-warranty info of a setup order. status: 0 not bought, 1 to bind, 2 bound, 3 not paid.
 */
public class InsuranceBean implements Serializable {

    /**
     * Stays at the int default 0 (not bought) when the reply has no status.
     */
    private int status;
    private InfoBean info;

    public int getStatus() {
        return status;
    }

    public void setStatus(int status) {
        this.status = status;
    }

    public InfoBean getInfo() {
        return info;
    }

    public void setInfo(InfoBean info) {
        this.info = info;
    }

    public static class InfoBean implements Serializable {
        private String detail;
        private String year_type;
        /**
         * Sent by InsuranceOrderFragment under the request key insuran_order_id.
         */
        private String insurance_order_id;

        public String getDetail() {
            return detail;
        }

        public void setDetail(String detail) {
            this.detail = detail;
        }

        public String getYear_type() {
            return year_type;
        }

        public void setYear_type(String year_type) {
            this.year_type = year_type;
        }

        public String getInsurance_order_id() {
            return insurance_order_id;
        }

        public void setInsurance_order_id(String insurance_order_id) {
            this.insurance_order_id = insurance_order_id;
        }
    }
}
