// Stand-in for IBM's Cognos SDK (not served anywhere), written from this library's calls: see README.md.
package com.cognos.developer.schemas.bibus._3;

public class AuthoredReport implements java.io.Serializable {
    private StringProp specification;

    public StringProp getSpecification() {
        return specification;
    }

    public void setSpecification(StringProp specification) {
        this.specification = specification;
    }
}
