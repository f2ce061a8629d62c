#!/usr/bin/env python3
"""Build step run by Maven in generate-sources (see pom.xml), after the AARs are copied.

0. Unpacks each AAR of target/aar-files into target/aar/NAME (classes.jar, res/, manifest).
1. Copies each library's res/ with the rewrites Debian's aapt v1 needs (BUILD-NOTES.md) and builds
   a tiny `android` package holding the framework resources newer than API 29 they use.
2. Links src/main/res (first) with every library's res/ into target/resources.ap_, writing R.java
   for net.zennorel and each library package; compiles those R classes into target/classes.
3. Writes Robolectric's test_config.properties.
4. Lays out the compile set, target/app-src: src/main/java and stubs/sdk, less what
   build/left-out.txt names.
"""
import hashlib
import os
import re
import shutil
import subprocess
import sys
import zipfile

ROOT = os.path.dirname(os.path.dirname(os.path.abspath(__file__)))
T = os.path.join(ROOT, "target")
AAR = os.path.join(T, "aar")
FRAMEWORK = "/usr/share/android-framework-res/framework-res.apk"


def run(cmd, **kw):
    r = subprocess.run(cmd, capture_output=True, text=True, **kw)
    if r.returncode != 0:
        sys.stderr.write(r.stdout + r.stderr)
        sys.exit("failed: " + " ".join(cmd[:3]))
    return r.stdout


def digest(paths):
    h = hashlib.sha1()
    for p in paths:
        for d, _, files in sorted(os.walk(p)) if os.path.isdir(p) else [(os.path.dirname(p), [], [os.path.basename(p)])]:
            for f in sorted(files):
                fp = os.path.join(d, f)
                h.update(fp.encode())
                with open(fp, "rb") as fh:
                    h.update(fh.read())
    return h.hexdigest()


def up_to_date(marker, key):
    return os.path.exists(marker) and open(marker).read() == key


def unpack():
    files = os.path.join(T, "aar-files")
    for f in sorted(os.listdir(files)):
        out = os.path.join(AAR, f[:-4])
        key = str(os.path.getsize(os.path.join(files, f)))
        if f.endswith(".aar") and not up_to_date(os.path.join(out, ".unpacked"), key):
            shutil.rmtree(out, ignore_errors=True)
            zipfile.ZipFile(os.path.join(files, f)).extractall(out)
            open(os.path.join(out, ".unpacked"), "w").write(key)
            if not os.path.exists(os.path.join(out, "classes.jar")):
                zipfile.ZipFile(os.path.join(out, "classes.jar"), "w").close()


def libraries():
    """(name, res dir, package) of each unpacked AAR that has resources."""
    libs = []
    for name in sorted(os.listdir(AAR)):
        res = os.path.join(AAR, name, "res")
        manifest = os.path.join(AAR, name, "AndroidManifest.xml")
        if name in ("androidx.test_monitor", "androidx.work_work-testing") or not os.path.isdir(res) or not os.listdir(res):
            continue
        package = re.search(r'package="([^"]+)"', open(manifest).read()).group(1)
        libs.append((name, res, package))
    return libs


def drop_android_format(m):
    attrs = m.group(1)
    if 'name="android:' in attrs:
        attrs = re.sub(r'\s+format="[^"]*"', "", attrs)
    return "<attr%s/>" % attrs


def rewrite_library(src, dst):
    files = []
    for d, _, names in os.walk(src):
        files += [os.path.join(d, n) for n in names]
    texts = {}
    macros = {}
    for f in files:
        if f.endswith(".xml"):
            texts[f] = open(f, encoding="utf-8").read()
            for m in re.finditer(r'<macro name="([^"]+)">(.*?)</macro>', texts[f], re.S):
                macros[m.group(1)] = m.group(2).strip()
    declared, used = set(), set()
    for f, t in texts.items():
        t = re.sub(r'\s*<macro name="[^"]+">.*?</macro>', "", t, flags=re.S)
        t = re.sub(r"@macro/([\w.]+)", lambda m: macros[m.group(1)], t)
        t = re.sub(r'<id name="([^"]+)"\s*/>', r'<item type="id" name="\1"/>', t)
        t = re.sub(r'<id name="([^"]+)">\s*</id>', r'<item type="id" name="\1"/>', t)
        t = re.sub(r'<attr((?:\s+\w+="[^"]*")*)\s*/>', drop_android_format, t)
        t = re.sub(r'<dimen name="([^"]+)">([-\d.]+%)</dimen>', r'<item type="dimen" format="fraction" name="\1">\2</item>', t)
        declared.update(re.findall(r'<item type="id" name="([^"]+)"', t))
        used.update(re.findall(r"@\+id/([\w.]+)", t))
        texts[f] = t
    for f in files:
        out = os.path.join(dst, os.path.relpath(f, src))
        os.makedirs(os.path.dirname(out), exist_ok=True)
        if f in texts:
            open(out, "w", encoding="utf-8").write(texts[f])
        else:
            shutil.copyfile(f, out)
    ids = "".join('  <item type="id" name="%s"/>\n' % i for i in sorted(used - declared))
    os.makedirs(os.path.join(dst, "values"), exist_ok=True)
    open(os.path.join(dst, "values", "zz_declared_ids.xml"), "w").write("<resources>\n%s</resources>\n" % ids)


def android_extra(android_all):
    """The framework resources newer than API 29, pinned to their real ids."""
    out = os.path.join(T, "android-extra")
    apk = os.path.join(out, "android-extra.apk")
    if os.path.exists(apk):
        return apk
    wanted = [l.split()[0].split("/") for l in open(os.path.join(ROOT, "build", "framework-after-29.txt"))
              if l.strip() and not l.startswith("#")]
    consts = run(["javap", "-constants", "-cp", android_all, "android.R$attr", "android.R$color"])
    ids = {}
    kind = None
    for line in consts.splitlines():
        m = re.match(r"public final class android\.R\$(\w+)", line)
        if m:
            kind = m.group(1)
        m = re.search(r"public static final int (\w+) = (-?\d+);", line)
        if m:
            ids[(kind, m.group(1))] = int(m.group(2)) & 0xFFFFFFFF
    values, public = [], []
    for kind, name in wanted:
        values.append('  <attr name="%s" format="float"/>' % name if kind == "attr"
                      else '  <color name="%s">#FF000000</color>' % name)
        public.append('  <public type="%s" name="%s" id="0x%08x"/>' % (kind, name, ids[(kind, name)]))
    os.makedirs(os.path.join(out, "res", "values"), exist_ok=True)
    open(os.path.join(out, "res", "values", "values.xml"), "w").write("<resources>\n%s\n</resources>\n" % "\n".join(values))
    open(os.path.join(out, "res", "values", "public.xml"), "w").write("<resources>\n%s\n</resources>\n" % "\n".join(public))
    manifest = os.path.join(out, "AndroidManifest.xml")
    open(manifest, "w").write('<manifest xmlns:android="http://schemas.android.com/apk/res/android" package="android"/>\n')
    run(["aapt", "package", "-f", "-x", "-M", manifest, "-S", os.path.join(out, "res"), "-F", apk])
    return apk


def link(android_all):
    libs = libraries()
    lib_res = os.path.join(T, "res-libs")
    key = "\n".join(n + open(os.path.join(AAR, n, ".unpacked")).read() for n, _, _ in libs) + "\nrules-2"
    if not up_to_date(os.path.join(lib_res, ".done"), key):
        shutil.rmtree(lib_res, ignore_errors=True)
        for name, res, _ in libs:
            rewrite_library(res, os.path.join(lib_res, name))
        open(os.path.join(lib_res, ".done"), "w").write(key)
    extra = android_extra(android_all)
    app_res = os.path.join(ROOT, "src", "main", "res")
    manifest = os.path.join(ROOT, "src", "main", "AndroidManifest.xml")
    gen = os.path.join(T, "generated-sources", "r")
    apk = os.path.join(T, "resources.ap_")
    key = digest([app_res, manifest]) + key
    marker = os.path.join(T, "resources.done")
    if not up_to_date(marker, key):
        shutil.rmtree(gen, ignore_errors=True)
        os.makedirs(gen)
        cmd = ["aapt", "package", "-f", "-m", "--auto-add-overlay", "-M", manifest, "-I", FRAMEWORK, "-I", extra,
               "-J", gen, "-F", apk, "--extra-packages", ":".join(sorted({p for _, _, p in libs}))]
        for d in [app_res] + [os.path.join(lib_res, n) for n, _, _ in libs]:
            cmd += ["-S", d]
        out = run(cmd)
        sys.stdout.write("".join(l + "\n" for l in out.splitlines() if "Package not found" not in l))
        classes = os.path.join(T, "r-classes")
        shutil.rmtree(classes, ignore_errors=True)
        sources = [os.path.join(d, f) for d, _, fs in os.walk(gen) for f in fs if f.endswith(".java")]
        run(["javac", "-J-Xmx2g", "-nowarn", "--release", "17", "-d", classes] + sources)
        open(marker, "w").write(key)
    # A clean class output each time, so that no class of a file now left out lingers there
    shutil.rmtree(os.path.join(T, "classes"), ignore_errors=True)
    shutil.copytree(os.path.join(T, "r-classes"), os.path.join(T, "classes"))
    return apk, manifest


def test_config(apk, manifest):
    d = os.path.join(T, "test-classes", "com", "android", "tools")
    os.makedirs(d, exist_ok=True)
    open(os.path.join(d, "test_config.properties"), "w").write(
        "android_resource_apk=%s\nandroid_merged_manifest=%s\nandroid_custom_package=net.zennorel\n" % (apk, manifest))


def compile_set():
    left = set()
    for line in open(os.path.join(ROOT, "build", "left-out.txt")):
        line = line.split("#")[0].strip()
        if line:
            left.add(line.rstrip("/"))
    out = os.path.join(T, "app-src")
    shutil.rmtree(out, ignore_errors=True)
    for base in [os.path.join(ROOT, "src", "main", "java"), os.path.join(ROOT, "stubs", "sdk")]:
        for d, dirs, files in os.walk(base):
            rel = os.path.relpath(d, base)
            rel = "" if rel == "." else rel + "/"
            dirs[:] = [x for x in dirs if rel + x not in left]
            for f in files:
                if rel + f not in left and f.endswith((".kt", ".java")):
                    os.makedirs(os.path.join(out, rel), exist_ok=True)
                    shutil.copyfile(os.path.join(d, f), os.path.join(out, rel, f))


def main():
    os.makedirs(os.path.join(T, "tmp"), exist_ok=True)  # Robolectric's temp dir (surefire argLine)
    unpack()
    apk, manifest = link(os.path.join(T, "aar-files", "android-all.jar"))
    test_config(apk, manifest)
    compile_set()


if __name__ == "__main__":
    main()
