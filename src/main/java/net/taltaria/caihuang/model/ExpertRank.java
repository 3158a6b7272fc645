package net.taltaria.caihuang.model;

/**
 * Plain holder of five string values, one per field, with getters and setters and no other logic.
 * Unlike the other model classes here, it does not implement Serializable.
 */
public class ExpertRank  {

        /**
         * All five fields start null and are returned as stored, with no parsing or validation.
         */
        private String sjh;
        private String sd;
        private String pl3;
        private String ssq;
        private String dlt;
        public String getSjh() {
            return sjh;
        }
        public void setSjh(String sjh) {
            this.sjh = sjh;
        }
        public String getSd() {
            return sd;
        }
        public void setSd(String sd) {
            this.sd = sd;
        }
        public String getPl3() {
            return pl3;
        }
        public void setPl3(String pl3) {
            this.pl3 = pl3;
        }
        public String getSsq() {
            return ssq;
        }
        public void setSsq(String ssq) {
            this.ssq = ssq;
        }
        public String getDlt() {
            return dlt;
        }
        public void setDlt(String dlt) {
            this.dlt = dlt;
        }
}
