(ns git-wrapper.core
  "The git wrapper behind the Java class lansavik.core, which loads this file."
  (:require [clojure.string :as str]))

(defn- git
  "Runs git with args, its output passed on; throws when git exits non-zero."
  [& args]
  (let [exit (-> (ProcessBuilder. ^java.util.List (cons "git" args)) .inheritIO .start .waitFor)]
    (when-not (zero? exit)
      (throw (ex-info (str "git " (str/join " " args) " exited with " exit) {:exit exit})))))

(defn -fetchLite
  "Brings the newest commit of branch at gitURI, without older history, into the folder path,
  and checks it out on a local branch of that name."
  [path gitURI branch]
  (git "init" "-q" path)
  (git "-C" path "fetch" "-q" "--depth" "1" gitURI branch)
  (git "-C" path "checkout" "-q" "-B" branch "FETCH_HEAD"))

(defn -main
  "With PATH GIT-URI BRANCH, fetches that branch lightly into PATH; else prints the usage."
  [& args]
  (binding [*out* *err*]
    (if (= 3 (count args))
      (try
        (apply -fetchLite args)
        (catch clojure.lang.ExceptionInfo e
          (println (ex-message e))
          (System/exit 1)))
      (do
        (println "usage: java -jar git-wrapper.jar PATH GIT-URI BRANCH")
        (System/exit 2)))))
