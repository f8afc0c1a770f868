// Stand-in for IBM's Cognos SDK (not served anywhere), written from this library's calls: see README.md.
package com.cognos.developer.schemas.bibus._3;

public enum AsynchOptionEnum {
    primaryWaitThreshold, secondaryWaitThreshold
}
