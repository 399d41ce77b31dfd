#!/usr/bin/env bash
# Android build step, run by Maven (maven-antrun-plugin, phase generate-resources) after
# maven-dependency-plugin has copied every AAR of the dependency tree into target/aar-files
# (compile/runtime scope) and target/test-aar-files (test scope).
#
#  0. jetifies the AARs listed in JETIFY_AARS (android.support.* -> androidx.*), unzips every AAR
#     into target/aars/<groupId>.<artifactId>-<version>/ (test: target/test-aars/) and rewrites the
#     two res/ constructs that aapt 1 rejects;
#  1. puts each AAR's classes.jar (and libs/*.jar) into target/classes (test AARs: target/test-classes):
#     the output directory is on the class path of kotlinc, javac and surefire alike.
#     META-INF/*.kotlin_module files are renamed per AAR (kotlinc needs them all), services merged;
#  2. links the app's res/ with every AAR's res/ with Debian's aapt (aapt 1) against the API 29
#     framework-res.apk -> target/android/resources.ap_ (resources.arsc, compiled XML, assets) and
#     the full R.java of the app package + the app's extra packages (--extra-packages) + R.txt;
#  3. writes an R.java for each AAR package with that AAR's symbols (its R.txt) and the app's ids,
#     skipping SKIP_R_PACKAGES, and compiles all R classes into target/classes;
#  4. writes com/android/tools/test_config.properties into target/test-classes for Robolectric.
#
# Environment (set by the pom): BASEDIR BUILD_DIR JAVA_HOME JAVA_RELEASE FRAMEWORK_RES
#   APP_R_PACKAGES SKIP_R_PACKAGES (colon separated) JETIFY_AARS (comma separated) JETIFIER_CP
# Optional: AAPT (default aapt), AAPT_EXTRA_ARGS, R_MODE=full (aapt writes a full R for every AAR
#   package too: slower), AUTO_INSTALL_DEPS=false (do not run install-deps.sh when aapt is missing)
set -euo pipefail

: "${BASEDIR:?}" "${BUILD_DIR:?}" "${JAVA_HOME:?}"
AAPT=${AAPT:-aapt}
FRAMEWORK_RES=${FRAMEWORK_RES:-/usr/share/android-framework-res/framework-res.apk}
JAVA_RELEASE=${JAVA_RELEASE:-17}
APP_R_PACKAGES=${APP_R_PACKAGES:-}
SKIP_R_PACKAGES=${SKIP_R_PACKAGES:-}
AAPT_EXTRA_ARGS=${AAPT_EXTRA_ARGS:-}

SCRIPT=$BASEDIR/build/android-prepare.sh
MANIFEST=$BASEDIR/src/main/AndroidManifest.xml
APP_RES=$BASEDIR/src/main/res
APP_ASSETS=$BASEDIR/src/main/assets
AAR_FILES=$BUILD_DIR/aar-files
TEST_AAR_FILES=$BUILD_DIR/test-aar-files
AARS=$BUILD_DIR/aars
TEST_AARS=$BUILD_DIR/test-aars
CLASSES=$BUILD_DIR/classes
TEST_CLASSES=$BUILD_DIR/test-classes
OUT=$BUILD_DIR/android
GEN=$OUT/r-src
RCLASSES=$OUT/r-classes

if ! command -v "$AAPT" >/dev/null || [ ! -f "$FRAMEWORK_RES" ]; then
    # a fresh machine: as root, install Debian's aapt + android-framework-res (AUTO_INSTALL_DEPS=false: don't)
    if [ "$(id -u)" = 0 ] && [ "${AUTO_INSTALL_DEPS:-true}" = true ]; then
        echo "[android-prepare] aapt or framework-res.apk missing: running install-deps.sh"
        "$BASEDIR/build/install-deps.sh"
    fi
fi
command -v "$AAPT" >/dev/null || { echo "aapt not found: run build/install-deps.sh (apt-get install aapt android-framework-res)" >&2; exit 1; }
[ -f "$FRAMEWORK_RES" ] || { echo "missing $FRAMEWORK_RES: run build/install-deps.sh" >&2; exit 1; }
mkdir -p "$OUT" "$CLASSES" "$TEST_CLASSES"
t0=$(date +%s%N)
lap() { local t; t=$(date +%s%N); echo "[android-prepare] $1: $(( (t - t0) / 1000000 )) ms"; t0=$t; }

# ---- 0. unzip the AARs (once) -------------------------------------------------------------
# Library res/ is written for aapt2; rewrite the two constructs aapt 1 rejects (same meaning):
#   <id name="x"/>                                  ->  <item type="id" name="x"/>
#   <attr name="android:alpha" format="float"/>     ->  <attr name="android:alpha"/>  (in styleables)
sanitize_res() { # resDir
    [ -d "$1" ] || return 0
    find "$1" -path '*/values*/*.xml' -type f -print0 | xargs -0 -r perl -0pi -e '
        s{<id(\s+name="[^"]*")\s*/>}{<item type="id"$1/>}g;
        s{<id(\s+name="[^"]*")\s*>\s*</id>}{<item type="id"$1/>}g;
        s{<attr\b[^>]*>}{ my $t = $&; $t =~ /name="android:/ ? ($t =~ s/\s+format="[^"]*"//r) : $t }ge;'
}

# AARs built against the old support library (android.support.*) are rewritten to AndroidX with
# Google's jetifier-processor, as Gradle's android.enableJetifier=true does. JETIFY_AARS lists
# "groupId.artifactId" names (comma separated); JETIFIER_CP is jetifier-processor's class path.
jetify_aars() { # aarFilesDir
    local f name pat args=()
    [ -n "${JETIFY_AARS:-}" ] || return 0
    mkdir -p "$OUT/jetified"
    for f in "$1"/*.aar; do
        [ -f "$f" ] || continue
        name=$(basename "$f" .aar)
        for pat in ${JETIFY_AARS//,/ }; do
            if [[ "$name" == "$pat"-* ]] && { [ ! -f "$OUT/jetified/$name.aar" ] || [ "$f" -nt "$OUT/jetified/$name.aar" ]; }; then
                args+=("$f" "$OUT/jetified/$name.aar")
            fi
        done
    done
    if [ ${#args[@]} -gt 0 ]; then
        echo "[android-prepare] jetifier: ${#args[@]} file args"
        "$JAVA_HOME/bin/java" -cp "${JETIFIER_CP:?}" "$BASEDIR/build/Jetify.java" "${args[@]}"
    fi
}
jetify_aars "$AAR_FILES"
lap jetifier

unzip_aars() { # aarFilesDir aarsDir
    local f d
    mkdir -p "$2"
    for f in "$1"/*.aar; do
        [ -f "$f" ] || continue
        d="$2/$(basename "$f" .aar)"
        if [ -f "$OUT/jetified/$(basename "$f")" ]; then f="$OUT/jetified/$(basename "$f")"; fi
        if [ ! -f "$d/.unzipped" ] || [ "$f" -nt "$d/.unzipped" ]; then
            rm -rf "$d"; mkdir -p "$d"
            unzip -qo "$f" 'classes.jar' 'libs/*' 'res/*' 'assets/*' 'AndroidManifest.xml' 'R.txt' -d "$d" \
                || [ $? -eq 11 ] # 11: some of those entries are not in this AAR
            sanitize_res "$d/res"
            touch "$d/.unzipped"
        fi
    done
}

# AAR roots = target/aars/<groupId>.<artifactId>-<version>/
aar_roots() { [ -d "$1" ] && find "$1" -mindepth 2 -maxdepth 2 -name AndroidManifest.xml -printf '%h\n' | LC_ALL=C sort || true; }

# The set of AARs changed since the last build (a version bumped, a library removed)? Their old
# classes are mixed into target/classes: start those directories afresh (nothing is compiled yet
# in this build; kotlinc/javac/resources fill them again).
check_aar_set() { # aarFilesDir aarsDir classesDir name
    local now
    now=$(cd "$1" 2>/dev/null && ls -1 ./*.aar 2>/dev/null | LC_ALL=C sort || true)
    if [ -f "$OUT/$4.txt" ] && [ "$now" != "$(cat "$OUT/$4.txt")" ]; then
        echo "[android-prepare] the set of $4 changed since the last build: emptying ${3#$BUILD_DIR/} and ${2#$BUILD_DIR/}"
        find "$3" -mindepth 1 -delete
        rm -rf "$2"; rm -f "$OUT/r-done"
    fi
    echo "$now" > "$OUT/$4.txt"
}
check_aar_set "$AAR_FILES" "$AARS" "$CLASSES" aars
check_aar_set "$TEST_AAR_FILES" "$TEST_AARS" "$TEST_CLASSES" test-aars
unzip_aars "$AAR_FILES" "$AARS"
unzip_aars "$TEST_AAR_FILES" "$TEST_AARS"
lap "unzip+sanitize AARs"

# ---- 1. classes ---------------------------------------------------------------------------
extract_jar() { # jar destDir id
    local jar=$1 dest=$2 id=$3 tmp
    unzip -qo "$jar" -d "$dest" -x 'META-INF/*.kotlin_module' 'META-INF/services/*' \
        'META-INF/MANIFEST.MF' 'META-INF/*.SF' 'META-INF/*.RSA' 'META-INF/*.DSA' 'module-info.class' \
        'META-INF/versions/*/module-info.class' 2>/dev/null || [ $? -eq 11 ] # 11 = nothing matched
    tmp=$(mktemp -d)
    if unzip -qo "$jar" 'META-INF/*.kotlin_module' 'META-INF/services/*' -d "$tmp" 2>/dev/null; then :; fi
    if [ -d "$tmp/META-INF" ]; then
        mkdir -p "$dest/META-INF/services"
        for f in "$tmp"/META-INF/*.kotlin_module; do
            if [ -e "$f" ]; then mv "$f" "$dest/META-INF/${id}__$(basename "$f")"; fi
        done
        for f in "$tmp"/META-INF/services/*; do
            [ -e "$f" ] || continue
            cat "$f" >> "$dest/META-INF/services/$(basename "$f")"
            sort -u -o "$dest/META-INF/services/$(basename "$f")" "$dest/META-INF/services/$(basename "$f")"
        done
    fi
    rm -rf "$tmp"
}

extract_aar_classes() { # aarsDir destDir
    local n=0 root id
    for root in $(aar_roots "$1"); do
        id=$(basename "$root")
        if [ ! -f "$root/.classes-extracted" ]; then
            if [ -f "$root/classes.jar" ]; then extract_jar "$root/classes.jar" "$2" "$id"; fi
            for j in "$root"/libs/*.jar; do
                if [ -f "$j" ]; then extract_jar "$j" "$2" "$id.$(basename "$j" .jar)"; fi
            done
            touch "$root/.classes-extracted"
            n=$((n + 1))
        fi
    done
    echo "[android-prepare] classes of $n new AAR(s) from ${1#$BUILD_DIR/} -> ${2#$BUILD_DIR/}"
}
extract_aar_classes "$AARS" "$CLASSES"
extract_aar_classes "$TEST_AARS" "$TEST_CLASSES"
lap "AAR classes -> target/classes"

# ---- 2. aapt ------------------------------------------------------------------------------
app_pkg=$(sed -n 's/.*[[:space:]]package="\([^"]*\)".*/\1/p' "$MANIFEST" | head -1)
[ -n "$app_pkg" ] || { echo "no package= in $MANIFEST" >&2; exit 1; }

res_args=(-S "$APP_RES")
asset_args=()
inputs=("$MANIFEST" "$SCRIPT" "$APP_RES")   # for the up-to-date check
if [ -d "$APP_ASSETS" ]; then asset_args+=(-A "$APP_ASSETS"); inputs+=("$APP_ASSETS"); fi
lib_pkgs=()      # "package<TAB>AAR root", one per AAR that has an R.txt with symbols
for root in $(aar_roots "$AARS"); do
    if [ -d "$root/res" ] && [ -n "$(ls -A "$root/res")" ]; then res_args+=(-S "$root/res"); inputs+=("$root/res"); fi
    if [ -d "$root/assets" ] && [ -n "$(ls -A "$root/assets")" ]; then asset_args+=(-A "$root/assets"); inputs+=("$root/assets"); fi
    p=$(tr '\n' ' ' < "$root/AndroidManifest.xml" | sed -n 's/.*<manifest[^>]*[[:space:]]package="\([^"]*\)".*/\1/p')
    if [ -n "$p" ] && [ -s "$root/R.txt" ]; then lib_pkgs+=("$p	$root"); fi
done
# aapt 1 wants an id declared before a layout refers to it with @id/x (aapt 2 does not):
# declare every @+id/x of the app and of the AARs up front, in a generated, lowest-priority res dir
ids_res=$OUT/ids-res
mkdir -p "$ids_res/values"
{
    echo '<?xml version="1.0" encoding="utf-8"?>'
    echo '<resources>'
    for r in "${res_args[@]}"; do [ "$r" = -S ] || [ ! -d "$r" ] || grep -rhoE '@\+id/[A-Za-z0-9_.]+' "$r" || true; done \
        | sed 's#@+id/##' | LC_ALL=C sort -u | sed 's#.*#    <item type="id" name="&"/>#'
    echo '</resources>'
} > "$OUT/aapt1_ids.xml.new"
if cmp -s "$OUT/aapt1_ids.xml.new" "$ids_res/values/aapt1_ids.xml"; then rm "$OUT/aapt1_ids.xml.new"
else mv "$OUT/aapt1_ids.xml.new" "$ids_res/values/aapt1_ids.xml"; fi
res_args+=(-S "$ids_res"); inputs+=("$ids_res")

IFS=':' read -r -a app_pkgs <<< "$APP_R_PACKAGES"
IFS=':' read -r -a skip_pkgs <<< "$SKIP_R_PACKAGES"
skipped() { local s; for s in "$app_pkg" "${skip_pkgs[@]}"; do [ "$1" = "$s" ] && return 0; done; return 1; }

# R classes: aapt writes the full R of the app package and of the app's extra packages
# (--extra-packages). Library packages get an R holding only their own symbols (their R.txt),
# with the app's final ids, as the Android Gradle plugin does (R_MODE=trimmed, default) -
# ~100 full copies of a 2.5 MB R.java would cost ~20 s of aapt + javac. R_MODE=full makes aapt
# write a full R for the library packages too.
extra_list=()
for p in "${app_pkgs[@]}"; do if [ -n "$p" ] && ! skipped "$p"; then extra_list+=("$p"); fi; done
if [ "${R_MODE:-trimmed}" = full ]; then
    for e in "${lib_pkgs[@]}"; do p=${e%%	*}; if ! skipped "$p"; then extra_list+=("$p"); fi; done
fi
extra=$(printf '%s\n' "${extra_list[@]}" | grep -v '^$' | LC_ALL=C sort -u | paste -sd: -)

cmd=("$AAPT" package -f -m --auto-add-overlay --no-version-vectors
     -M "$MANIFEST" -I "$FRAMEWORK_RES" "${res_args[@]}" "${asset_args[@]}"
     -J "$GEN" --output-text-symbols "$OUT" -F "$OUT/resources.ap_")
if [ -n "$extra" ]; then cmd+=(--extra-packages "$extra"); fi
# shellcheck disable=SC2206
if [ -n "$AAPT_EXTRA_ARGS" ]; then cmd+=($AAPT_EXTRA_ARGS); fi
# up to date? same command, no input newer than the last output, R classes still in place
new_cmd="$(printf '%q ' "${cmd[@]}") R_MODE=${R_MODE:-trimmed}"
if [ -f "$OUT/resources.ap_" ] && [ -f "$OUT/r-done" ] && [ -f "$CLASSES/${app_pkg//.//}/R.class" ] \
   && [ "$new_cmd" = "$(cat "$OUT/aapt-command.txt" 2>/dev/null)" ] \
   && [ -z "$(find "${inputs[@]}" -newer "$OUT/r-done" -print -quit)" ]; then
    echo "[android-prepare] resources and R classes up to date"
    up_to_date=1
else
    up_to_date=0
    rm -rf "$GEN" "$RCLASSES" "$OUT/r-done"; mkdir -p "$GEN" "$RCLASSES"
    echo "$new_cmd" > "$OUT/aapt-command.txt"
    echo "[android-prepare] aapt: $(( ${#res_args[@]} / 2 )) res dirs, full R for $app_pkg + $(echo "$extra" | tr ':' '\n' | grep -c .) extra packages"
    "${cmd[@]}"
    lap aapt
fi

# ---- 3. R classes -------------------------------------------------------------------------
if [ "$up_to_date" = 0 ] && [ "${R_MODE:-trimmed}" != full ]; then
    n=0
    rm -rf "$OUT/r-missing"; mkdir -p "$OUT/r-missing"
    for p in $(printf '%s\n' "${lib_pkgs[@]}" | cut -f1 | LC_ALL=C sort -u); do
        if skipped "$p" || [ -f "$GEN/${p//.//}/R.java" ]; then continue; fi
        mkdir -p "$GEN/${p//.//}"
        # symbols of every AAR with this package, values from the app's R.txt
        printf '%s\n' "${lib_pkgs[@]}" | awk -F'\t' -v p="$p" '$1 == p { print $2 "/R.txt" }' | xargs cat \
        | awk -v pkg="$p" -v missfile="$OUT/r-missing/$p.txt" '
            FNR == NR { k = $2 " " $3; typ[k] = $1; v = $0; sub(/^[^ ]+ [^ ]+ [^ ]+ /, "", v); val[k] = v; next }
            { k = $2 " " $3; if ((k in val) && !(k in seen)) { seen[k] = 1; kinds[$2] = kinds[$2] "\n" k }
              else if (!(k in val) && !(k in gone)) { gone[k] = 1; missing++; print k > missfile } }
            END {
              print "/* generated by build/android-prepare.sh from R.txt: do not edit */"
              print "package " pkg ";"
              print "public final class R {"
              for (kind in kinds) {
                print "  public static final class " kind " {"
                n = split(kinds[kind], ks, "\n")
                for (i = 2; i <= n; i++) {
                  split(ks[i], kn, " "); name = kn[2]
                  if (typ[ks[i]] == "int[]") print "    public static final int[] " name " = " val[ks[i]] ";"
                  else print "    public static final int " name " = " val[ks[i]] ";"
                }
                print "  }"
              }
              print "}"
              if (missing) printf "[android-prepare] %s: %d symbols of its R.txt are not in the linked resources (see target/android/r-missing)\n", pkg, missing > "/dev/stderr"
            }' "$OUT/R.txt" - > "$GEN/${p//.//}/R.java"
        n=$((n + 1))
    done
    echo "[android-prepare] $n library R classes from R.txt"
    lap "library R from R.txt"
fi
if [ "$up_to_date" = 0 ]; then
    find "$GEN" -name R.java > "$OUT/r-sources.txt"
    "$JAVA_HOME/bin/javac" -nowarn -encoding UTF-8 --release "$JAVA_RELEASE" -d "$RCLASSES" @"$OUT/r-sources.txt"
    cp -R "$RCLASSES"/. "$CLASSES"/
    # javac inlines R's ids into the app's classes: new ids mean compiling them all again
    find "$CLASSES/br/com/mibevel" -name '*.class' ! -name 'R.class' ! -name 'R$*.class' -delete 2>/dev/null || true
    touch "$OUT/r-done"
    echo "[android-prepare] compiled $(wc -l < "$OUT/r-sources.txt") R classes into ${CLASSES#$BUILD_DIR/}"
    lap "javac R"
fi

# ---- 4. Robolectric build-system config ---------------------------------------------------
mkdir -p "$TEST_CLASSES/com/android/tools"
cat > "$TEST_CLASSES/com/android/tools/test_config.properties" <<EOF
android_merged_manifest=$MANIFEST
android_resource_apk=$OUT/resources.ap_
android_custom_package=$app_pkg
EOF
