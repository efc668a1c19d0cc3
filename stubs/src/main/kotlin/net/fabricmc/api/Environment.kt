// Stand-in for Fabric Loader's @Environment and EnvType (net.fabricmc.api).
package net.fabricmc.api

enum class EnvType { CLIENT, SERVER }

@Retention(AnnotationRetention.RUNTIME)
@Target(AnnotationTarget.CLASS, AnnotationTarget.FUNCTION, AnnotationTarget.PROPERTY, AnnotationTarget.FIELD, AnnotationTarget.CONSTRUCTOR)
annotation class Environment(val value: EnvType)
