/*
 * Native position estimate for PhoneStatusService.getPos: an RSSI-weighted centroid of the matched
 * beacons. Each beacon weighs 10^(rssi / 20), so a beacon 6 dB stronger counts twice as much;
 * x and y are the weighted mean of the beacons' positions and z the weighted mean of their floors.
 */
#include <jni.h>
#include <math.h>

JNIEXPORT void JNICALL
Java_com_garsarel_yunjingnavi_service_PhoneStatusService_getPos(JNIEnv *env, jobject self,
                                                                  jobject beaconList, jobject point)
{
    jclass listClass = (*env)->GetObjectClass(env, beaconList);
    jmethodID sizeId = (*env)->GetMethodID(env, listClass, "size", "()I");
    jmethodID getId = (*env)->GetMethodID(env, listClass, "get", "(I)Ljava/lang/Object;");
    jint count = (*env)->CallIntMethod(env, beaconList, sizeId);
    double sumW = 0, sumX = 0, sumY = 0, sumZ = 0;

    for (jint i = 0; i < count; i++) {
        jobject info = (*env)->CallObjectMethod(env, beaconList, getId, i);
        jclass infoClass = (*env)->GetObjectClass(env, info);
        float x = (*env)->GetFloatField(env, info, (*env)->GetFieldID(env, infoClass, "x", "F"));
        float y = (*env)->GetFloatField(env, info, (*env)->GetFieldID(env, infoClass, "y", "F"));
        int floor = (*env)->GetIntField(env, info, (*env)->GetFieldID(env, infoClass, "floor", "I"));
        int rssi = (*env)->GetIntField(env, info, (*env)->GetFieldID(env, infoClass, "rssi", "I"));
        double w = pow(10.0, rssi / 20.0);
        sumW += w;
        sumX += w * x;
        sumY += w * y;
        sumZ += w * floor;
        (*env)->DeleteLocalRef(env, infoClass);
        (*env)->DeleteLocalRef(env, info);
    }
    if (sumW <= 0) {
        return;
    }
    jclass pointClass = (*env)->GetObjectClass(env, point);
    (*env)->SetDoubleField(env, point, (*env)->GetFieldID(env, pointClass, "x", "D"), sumX / sumW);
    (*env)->SetDoubleField(env, point, (*env)->GetFieldID(env, pointClass, "y", "D"), sumY / sumW);
    (*env)->SetFloatField(env, point, (*env)->GetFieldID(env, pointClass, "z", "F"), (float) (sumZ / sumW));
}
