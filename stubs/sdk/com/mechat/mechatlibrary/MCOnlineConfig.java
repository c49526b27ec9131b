// Stand-in for the MeChat customer-service SDK's chat settings (com.mechat.mechatlibrary.MCOnlineConfig).
// The app uses the defaults, so it holds nothing.
package com.mechat.mechatlibrary;

public class MCOnlineConfig {
}
