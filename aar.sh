# Run by the build: unpacks the AARs listed in target/aars, puts their classes in target/classes,
# compiles the app's resources with theirs into target/res.apk, and compiles the R classes.
set -e
mkdir -p target/r target/aar
S="-S src/main/res"; P=
for a in $(tr : ' ' < target/aars); do
  d=target/aar/$(basename $a .aar)
  unzip -qo $a -d $d
  unzip -qo $d/classes.jar -d target/classes
  if [ -d $d/res ]; then S="$S -S $d/res"; fi
  P="$P:$(sed -n 's/.*package="\([^"]*\)".*/\1/p' $d/AndroidManifest.xml)"
done
aapt package -f -M src/main/AndroidManifest.xml $S --auto-add-overlay \
  -I /usr/share/android-framework-res/framework-res.apk -m -J target/r --extra-packages ${P#:} -F target/res.apk
javac -nowarn -d target/classes $(find target/r -name '*.java')
