// Stand-in for Google Play services' measurement dynamite service: only what this project calls.
package com.google.android.gms.measurement.internal

import measurement.MeasurementCore

class AppMeasurementDynamiteService(@JvmField var a: MeasurementCore)
