/*
 * Defines one private string constant, a device identifier in id: form.
 */
package fm.here.design.util

private const val DEVICE_NEXUS_ONE = "id:Nexus One"
