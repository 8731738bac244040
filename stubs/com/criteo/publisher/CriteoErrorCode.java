// Stand-in for the Criteo Publisher SDK's CriteoErrorCode, not the SDK.
package com.criteo.publisher;

public enum CriteoErrorCode {
    ERROR_CODE_NO_FILL
}
