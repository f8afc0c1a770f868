package com.ixnetec.c84;

/**
 * Cognos 8.4 client: the same bibus 3 API as Cognos 10.
 */
public class CognosClientImpl extends com.ixnetec.c10.CognosClientImpl {
}
