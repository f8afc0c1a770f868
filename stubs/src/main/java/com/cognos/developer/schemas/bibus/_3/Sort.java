// Stand-in for IBM's Cognos SDK (not served anywhere), written from this library's calls: see README.md.
package com.cognos.developer.schemas.bibus._3;

public class Sort implements java.io.Serializable {
    private PropEnum propName;
    private OrderEnum order;

    public PropEnum getPropName() {
        return propName;
    }

    public void setPropName(PropEnum propName) {
        this.propName = propName;
    }

    public OrderEnum getOrder() {
        return order;
    }

    public void setOrder(OrderEnum order) {
        this.order = order;
    }
}
